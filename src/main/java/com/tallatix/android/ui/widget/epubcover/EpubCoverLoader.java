/*
 * Connects EpubFileModel to Glide's loading pipeline. The Factory owns one ModelCache that is
 * shared by every loader it builds. buildLoadData swaps the incoming model for an equal instance
 * already held in that cache, then pairs a cache key derived from the file path with an
 * EpubCoverFetcher that does the actual reading.
 */
package com.tallatix.android.ui.widget.epubcover;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.tallatix.android.common.util.CacheKeyUtils;
import com.tallatix.android.model.EpubFileModel;

import java.io.InputStream;

/**
 * 该类实现了{@link ModelLoader}接口，既然是{@link ModelLoader}，那就和
 * {@link ModelLoader.LoadData}对应，所以这里的泛型也声明为
 * <data> InputStream
 */
public class EpubCoverLoader implements ModelLoader<EpubFileModel, InputStream> {

    // 这里的泛型跟我们的Model一致
    //注意，这个缓存在构造中完成，将自动在内存管理下对key进行自动的保存和释放，最大可缓存为500个item
    private final ModelCache<EpubFileModel, EpubFileModel> modelCache;

    /**
     * Without a cache, each request's own model goes straight to the fetcher.
     */
    public EpubCoverLoader() {
        this(null);
    }

    public EpubCoverLoader(ModelCache<EpubFileModel, EpubFileModel> modelCache) {
        this.modelCache = modelCache;
    }

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull EpubFileModel model, int width, int height, @NonNull Options options) {
        EpubFileModel resultModel = model;
        // Lookups are done with width and height of 0, so there is one entry per model whatever
        // the requested size. Hits depend on EpubFileModel's equals and hashCode.
        if (modelCache != null) {
            // 将根据自定义的key尝试加载缓存的EpubFileModel
            resultModel = modelCache.get(model, 0, 0);
            // 缓存命中则返回缓存的结果
            if (resultModel == null) {
                // 否则需要自行缓存
                modelCache.put(model, 0, 0, model);
                resultModel = model;
            }
        }
        // The key comes from the incoming model's file path through CacheKeyUtils, so Glide's
        // memory and disk caches treat two requests for the same path as one image.
        ObjectKey key = new ObjectKey(String.valueOf(CacheKeyUtils.generateKey(model.getFilePath())));
        // Glide runs this fetcher to get the data and uses the key for caching.
        return new LoadData<>(key, new EpubCoverFetcher(resultModel));
    }

    @Override
    public boolean handles(@NonNull EpubFileModel model) {
        // Every EpubFileModel is accepted; no request is passed on to another loader.
        return true;
    }

    /**
     * 该类非常重要，否则新加的逻辑无法被框架所使用，
     * 其作用就是生成对应于
     * 我们如{@link ModelLoader}的扩展的自定义对象
     */
    public static class Factory implements ModelLoaderFactory<EpubFileModel, InputStream> {
        /**
         * Created once per Factory instance, so all loaders from the same Factory share these
         * entries.
         */
        private final ModelCache<EpubFileModel, EpubFileModel> cache = new ModelCache<>(500L);

        @NonNull
        @Override
        public ModelLoader<EpubFileModel, InputStream> build(@NonNull MultiModelLoaderFactory factory) {
            return new EpubCoverLoader(cache);
        }

        @Override
        public void teardown() {
        }
    }
}
