/*
 * Saves the app's local state through SharedData: the first-start flag, the device record,
 * publisher and article lists, the article paging offset, the recommendation amount, the push
 * token and the selected publisher IDs. Simple values go through typed preference getters with
 * defaults. Objects and lists are stored whole, read back as arrays, then turned into lists. When
 * a key is absent, first start reads true, offset 0, amount 3, token empty and the publisher and
 * selection lists empty, but articles read as null.
 */
package mobi.zallefen.us.pushappsnews.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.zallefen.us.pushappsnews.models.Article;
import mobi.zallefen.us.pushappsnews.models.Publisher;
import mobi.zallefen.us.pushappsnews.models.api.Device;

public class LocalDataManager {
    /**
     * The key names each value is stored under. Renaming one leaves data already saved under the
     * old name unread.
     */
    static final String FIRST_START = "firstStart";
    static final String DEVICE = "device";
    static final String PUBLISHERS = "publishers";
    static final String ARTICLES = "articles";
    static final String ARTICLES_OFFSET = "articlesOffset";
    static final String RECOMMENDATION_AMOUNT = "recommendationAmount";
    static final String PUSH_TOKEN = "pushToken";
    static final String SELECTED_PUBLISHERS = "selectedPublishers";

    /**
     * Once this is stored, getIsFirstStart returns false; until then it defaults to true.
     */
    public static void storeNotFirstStart(Context context) {
        SharedData.getInstance(context).setPrefBoolean(FIRST_START, false);
    }

    public static boolean getIsFirstStart(Context context) {
        return SharedData.getInstance(context).getPrefBoolean(FIRST_START, true);
    }

    public static void storeDevice(Device appUser, Context context) {
        SharedData.getInstance(context).storeObject(DEVICE, appUser);
    }

    public static Device getDevice(Context context) {
        return SharedData.getInstance(context).getObject(DEVICE, Device.class);
    }

    public static List<Publisher> getPublishers(Context context) {
        // Stored from a List but read back as an array, then copied into a growable ArrayList. A
        // missing entry gives an empty list.
        Publisher[] arr = SharedData.getInstance(context).getObject(PUBLISHERS, Publisher[].class);

        List<Publisher> newList;
        if (arr == null)
            newList = new ArrayList<>();
        else {
            newList = new ArrayList<>();
            newList.addAll(Arrays.asList(arr));
        }
        return newList;
    }

    public static void storePublishers(List<Publisher> publishers, Context context) {
        SharedData.getInstance(context).storeObject(PUBLISHERS, publishers);
    }

    public static void clearPublishers(Context context){
        SharedData.getInstance(context).removeObject(PUBLISHERS);
    }

    public static List<Article> getArticles(Context context) {
        Article[] arr = SharedData.getInstance(context).getObject(ARTICLES, Article[].class);

        List<Article> newList;
        // Unlike getPublishers, a missing entry gives null rather than an empty list.
        if (arr == null)
            newList = null;
        else {
            newList = new ArrayList<>();
            newList.addAll(Arrays.asList(arr));
        }
        return newList;
    }

    public static void storeArticles(List<Article> articles, int offset, Context context) {
        // When the batch size equals the offset, the batch is treated as the first page and
        // replaces the stored list, for example 20 articles with offset 20. Otherwise, for example
        // 20 articles with offset 40, the batch is appended to the list already stored.
        if (articles.size() == offset)
            SharedData.getInstance(context).storeObject(ARTICLES, articles);
        else {
            List<Article> currentList = getArticles(context);
            currentList.addAll(articles);
            SharedData.getInstance(context).storeObject(ARTICLES, currentList);
        }
    }

    public static void clearArticles(Context context) {
        SharedData.getInstance(context).removeObject(ARTICLES);
    }

    public static void storeArticlesOffset(int offset, Context context) {
        SharedData.getInstance(context).setPrefInt(ARTICLES_OFFSET, offset);
    }

    public static int getArticlesOffset(Context context) {
        return SharedData.getInstance(context).getPrefInt(ARTICLES_OFFSET, 0);
    }

    public static void storeRecommendationAmount(int amount, Context context) {
        SharedData.getInstance(context).setPrefInt(RECOMMENDATION_AMOUNT, amount);
    }

    public static int getRecommendationAmount(Context context) {
        // Defaults to 3 when nothing was stored, which the settings screen shows as the three
        // option.
        return SharedData.getInstance(context).getPrefInt(RECOMMENDATION_AMOUNT, 3);
    }

    public static void storePushToken(String pushToken, Context context) {
        SharedData.getInstance(context).setPrefString(PUSH_TOKEN, pushToken);
    }

    public static String getPushToken(Context context) {
        return SharedData.getInstance(context).getPrefString(PUSH_TOKEN, "");
    }

    public static void storeSelectedPublishersId(String pubId, Context context) {
        List<String> currentList = getSelectedPublishersIds(context);
        if (currentList == null) {
            currentList = new ArrayList<>();
        }
        // Copied into an ArrayList because getSelectedPublishersIds can return the fixed-size list
        // from Arrays.asList, which rejects add. The contains check keeps each ID in the list only
        // once.
        List<String> arrayList = new ArrayList<>();
        arrayList.addAll(currentList);
        if (!arrayList.contains(pubId)) {
            arrayList.add(pubId);
        }

        SharedData.getInstance(context).storeObject(SELECTED_PUBLISHERS, arrayList);
    }

    public static void removeSelectedPublisherId(String pubId, Context context) {
        List<String> currentList = getSelectedPublishersIds(context);
        if (currentList != null) {
            // The copy again avoids the fixed-size list. If the ID is absent, the list is
            // unchanged but still written back.
            List<String> arrayList = new ArrayList<>();
            arrayList.addAll(currentList);
            if (arrayList.contains(pubId)) {
                arrayList.remove(pubId);
            }
            SharedData.getInstance(context).storeObject(SELECTED_PUBLISHERS, arrayList);
        }
    }

    public static List<String> getSelectedPublishersIds(Context context) {
        String[] publishersIds = SharedData.getInstance(context).getObject(SELECTED_PUBLISHERS,
                String[].class);
        // Returns a new empty ArrayList when nothing is stored, otherwise a fixed-size view over
        // the array, so callers must copy it before adding or removing.
        return publishersIds == null ? new ArrayList<String>() : Arrays.asList(publishersIds);
    }

}
