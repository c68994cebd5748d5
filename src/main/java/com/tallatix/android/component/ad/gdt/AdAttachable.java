package com.tallatix.android.component.ad.gdt;

/**
 * 广告状态观察者：通过 setAdapter 挂到一个 AdDataAdapter 上，数据源变化时 onChanged 被调用，
 * 子类从数据源取值后交给 setValue，由 onValueChanged 处理。
 */
public abstract class AdAttachable<T> {

    public void setAdapter(AdDataAdapter adapter) {
        attach(adapter);
    }

    /**
     * 记录数据源并把自己加入其观察者
     */
    public abstract void attach(AdDataAdapter<T> adAdapter);

    /**
     * 数据源已变化
     */
    public void onChanged() {
    }

    protected void setValue(T value) {
        onValueChanged(value);
    }

    protected abstract void onValueChanged(T value);
}
