/*
 * Builds the category list a user picks reading interests from and stores the choices per user.
 * The int stored under the user's readLike key selects one of three fixed lists. The saved gene
 * string, a comma-separated id list written by saveGene, decides which of those categories move to
 * the front. getSortedCategories combines both and always puts a featured entry first.
 */
package com.tallatix.android.common.manager;

import android.text.TextUtils;

import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.ui.view.user.model.CategoryItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReadingPreferenceManager
{

    /**
     * A negative id for the featured entry, so it cannot collide with the ids 1 to 27 used in the
     * fixed lists.
     */
    public static final int FEATURED_CATEGORY_ID = -1024;

    private ReadingPreferenceManager()
    {
    }

    private static class ReadingPreferenceHolder
    {
        /**
         * Built on the first getInstance call through class initialization, which the JVM runs
         * only once.
         */
        private static final ReadingPreferenceManager INSTANCE = new ReadingPreferenceManager();
    }

    public static final ReadingPreferenceManager getInstance()
    {
        return ReadingPreferenceHolder.INSTANCE;
    }

    /**
     * 男性种类
     * 
     * @return
     */
    public List<CategoryItem> getMaleCategories()
    {
        // Each call returns a new mutable list of new items, so callers may change items, such as
        // their selected flag, without affecting later calls.
        List<CategoryItem> cList = new ArrayList<CategoryItem>();
        cList.add(new CategoryItem(7, "都市", 0.14f, 1, 0.369f, 1));
        cList.add(new CategoryItem(8, "乡村", 0.757f, 1, 0.369f, 1));
        cList.add(new CategoryItem(9, "玄幻", 1.49f, 1, 0.339f, 1));
        cList.add(new CategoryItem(10, "官场", 1.25f, -1, 0.278f, 2));
        cList.add(new CategoryItem(11, "军事", 0.587f, 1, 0.309f, 2));
        cList.add(new CategoryItem(12, "仙侠", 0.81f, -1, 0.43f, 0));
        cList.add(new CategoryItem(13, "历史", 1.721f, 1, 0.339f, 0));
        cList.add(new CategoryItem(14, "科幻", 0.042f, 1, 0.369f, 0));
        cList.add(new CategoryItem(15, "悬疑", 1.224f, 1, 0.369f, 0));
        cList.add(new CategoryItem(16, "奇幻", 0.42f, -1, 0.339f, 1));
        cList.add(new CategoryItem(17, "游戏", -0.06f, -1, 0.309f, 0));
        cList.add(new CategoryItem(18, "武侠", 1.678f, -1, 0.339f, 0));
        cList.add(new CategoryItem(19, "体育", 1.206f, -1, 0.369f, 1));
        return cList;
    }

    /**
     * 女性种类
     * 
     * @return
     */
    public List<CategoryItem> getFemaleCategories()
    {
        List<CategoryItem> cList = new ArrayList<CategoryItem>();
        cList.add(new CategoryItem(1, "现代言情", 1.206f, -1, 0.49f, 0));
        cList.add(new CategoryItem(2, "古代言情", 0.224f, -1, 0.49f, 0));
        cList.add(new CategoryItem(3, "玄幻言情", 0.29f, 1, 0.46f, 0));
        cList.add(new CategoryItem(4, "青春校园", 0.097f, 1, 0.46f, 1));
        cList.add(new CategoryItem(5, "同人小说", 1.23f, 1, 0.369f, 2));
        cList.add(new CategoryItem(6, "悬疑灵异", 1.472f, 1, 0.448f, 0));
        return cList;
    }

    /**
     * 不区分男女种类
     * 
     * @return
     */
    public List<CategoryItem> getGeneralCategories()
    {
        List<CategoryItem> cList = new ArrayList<CategoryItem>();
        cList.add(new CategoryItem(20, "百科知识", 0.267f, 1, 0.478f, 0));
        cList.add(new CategoryItem(21, "影视原著", 0.903f, 1, 0.387f, 1));
        cList.add(new CategoryItem(22, "文学名著", 1.24f, 1, 0.357f, 2));
        cList.add(new CategoryItem(23, "现实小说", 1.42f, 1, 0.448f, 0));
        cList.add(new CategoryItem(24, "历史传记", 0.824f, -1, 0.448f, 1));
        cList.add(new CategoryItem(25, "教育教辅", 0.09f, 1, 0.478f, 1));
        cList.add(new CategoryItem(26, "励志成功", 1.54f, -1, 0.509f, 0));
        cList.add(new CategoryItem(27, "经管理财", 0.09f, -1, 0.509f, 0));
        return cList;
    }

    /**
     * 经过排序的种类列表
     * 
     * @return
     */
    public List<CategoryItem> getSortedCategories()
    {
        List<String> savedGeneList = getSavedGeneIds();
        List<CategoryItem> availableCategories = new ArrayList<CategoryItem>();
        List<CategoryItem> unavailableCategories = new ArrayList<CategoryItem>();
        // The featured entry always comes first, even when no list matches the stored value.
        availableCategories.add(new CategoryItem(FEATURED_CATEGORY_ID, "精选", 0, 0, 0, 0)); // 默认补充一个特殊的
                                                                                   // 种类：精选
        String readingPreferenceKey = PreferenceUtils.getUserKey("readLike");
        int userSavedGender = PreferenceUtils.getInt(readingPreferenceKey, 0);
        List<CategoryItem> pickedCategories = null;
        // 0, which is also the default when nothing is stored, picks getMaleCategories, 3 picks
        // getFemaleCategories and 5 picks getGeneralCategories; any other value leaves only the
        // featured entry.
        switch (userSavedGender)
        {
            case 0:
                pickedCategories = getMaleCategories();
                break;
            case 3:
                pickedCategories = getFemaleCategories();
                break;
            case 5:
                pickedCategories = getGeneralCategories();
                break;
        }
        if (pickedCategories != null && !pickedCategories.isEmpty())
        {
            for (int index = 0; index < pickedCategories.size(); ++index)
            {
                CategoryItem category = pickedCategories.get(index);
                // Ids are compared as strings, so a saved entry matches only the exact decimal
                // form. Example: saved "9,12" with value 0 gives featured, 9, 12, then 7, 8, 10,
                // 11 and 13 through 19 in list order.
                if (savedGeneList != null && !savedGeneList.isEmpty()
                                && savedGeneList.contains(String.valueOf(category.id)))
                {
                    availableCategories.add(category);
                }
                else
                {
                    unavailableCategories.add(category);
                }
            }
        }
        availableCategories.addAll(unavailableCategories);
        return availableCategories;
    }

    public List<String> getSavedGeneIds()
    {
        String savedGeneString = getSavedGene();
        // Stays null when nothing is saved; otherwise Arrays.asList gives a fixed-size list that
        // cannot be added to or removed from.
        List<String> geneList = null;
        if (!TextUtils.isEmpty(savedGeneString))
        {
            String[] ids = savedGeneString.split(",");
            geneList = Arrays.asList(ids);
        }
        return geneList;
    }

    public void saveGene(List<CategoryItem> categories)
    {

        StringBuilder selectedId = new StringBuilder();
        // At least one category must be selected; with none the builder is empty and substring(0,
        // -1) throws StringIndexOutOfBoundsException. Otherwise the trailing comma is cut, e.g.
        // ids 7 and 9 give "7,9".
        for (int i = 0; i < categories.size(); i++)
        {
            if (categories.get(i).selected)
            {
                selectedId.append(categories.get(i).id);
                selectedId.append(",");
            }
        }
        // Written under the same per-user key that getSavedGene reads.
        String geneKey = PreferenceUtils.getUserKey("gene");
        PreferenceUtils.putString(geneKey, selectedId.substring(0, selectedId.length() - 1));
    }

    public String getSavedGene()
    {
        String geneKey = PreferenceUtils.getUserKey("gene");
        return PreferenceUtils.getString(geneKey);
    }

    public int getReadLike()
    {
        String readLikeKey = PreferenceUtils.getUserKey("readLike");
        // Same key and default of 0 that getSortedCategories reads.
        return PreferenceUtils.getInt(readLikeKey, 0);
    }

    public void saveReadLike(int readingLike)
    {

        String userName = new UserManager().getUserInfo().getUsername();
        // The per-user value is written only when the user info has a non-empty username; the
        // unkeyed isReadingPreference value is written in every case.
        if (!TextUtils.isEmpty(userName))
        {
            PreferenceUtils.putInt(PreferenceUtils.getUserKey("readLike"),
                            readingLike);
        }
        PreferenceUtils.putInt("isReadingPreference",
                        readingLike);
    }

}
