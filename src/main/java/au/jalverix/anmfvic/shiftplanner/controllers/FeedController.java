/*
 * Keeps the locally stored feeds in step with a fetched list and answers queries over them.
 * updateFeeds matches each incoming feed to a stored one by slug. Unseen slugs are inserted, and
 * existing rows only get their name and icon refreshed. Two independent flags, Enabled and
 * EnabledEventsFilter, drive the filtered queries, and the string variants join the matching slugs
 * with commas.
 */
package au.jalverix.anmfvic.shiftplanner.controllers;

import android.content.Context;

import au.jalverix.anmfvic.shiftplanner.DaoHelper;
import au.jalverix.anmfvic.shiftplanner.models.Feed;
import au.jalverix.anmfvic.shiftplanner.models.FeedDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class FeedController {
    private static final String DEFAULT_FEED = "anmfevents";

    public static void updateFeeds(Context context, List<Feed> feeds) {
        FeedDao feedDao = DaoHelper.getDaoSession(context).getFeedDao();
        for (Feed feed : feeds) {
            // One query runs per incoming feed; null means no stored feed has this slug yet.
            Feed existingFeed = feedExists(context, feed.getSlug());
            if (existingFeed == null) {
                // A new feed starts with both flags on only when its slug equals DEFAULT_FEED;
                // every other new feed starts with both off.
                boolean enable = DEFAULT_FEED.equals(feed.getSlug());
                feed.setEnabled(enable);
                feed.setEnabledEventsFilter(enable);
                feedDao.insert(feed);
            } else {
                // The enabled flags of a stored feed are left alone, so choices already saved
                // survive a refresh.
                existingFeed.setName(feed.getName());
                existingFeed.setIcon(feed.getIcon());
                feedDao.update(existingFeed);
            }
        }
    }

    public static List<Feed> getFeeds(Context context) {
        return DaoHelper.getDaoSession(context).getFeedDao().queryBuilder()
                .orderAsc(FeedDao.Properties.Name).list();
    }

    public static List<Feed> getEnabledFeeds(Context context) {
        QueryBuilder<Feed> qb = DaoHelper.getDaoSession(context).getFeedDao().queryBuilder();
        qb.where(FeedDao.Properties.Enabled.eq(true));
        return qb.list();
    }

    public static List<Feed> getEnabledEventsFilterFeeds(Context context) {
        QueryBuilder<Feed> qb = DaoHelper.getDaoSession(context).getFeedDao().queryBuilder();
        qb.where(FeedDao.Properties.EnabledEventsFilter.eq(true));
        return qb.list();
    }

    public static String getEnabledFeedsString(Context context) {
        return slugsString(getEnabledFeeds(context));

    }

    public static String getEnabledEventsFilterFeedsString(Context context) {
        return slugsString(getEnabledEventsFilterFeeds(context));

    }

    /**
     * Appends each slug plus a comma, then cuts the last comma. Slugs a and b give "a,b,", which
     * is returned as "a,b"; an empty list gives an empty string.
     */
    private static String slugsString(List<Feed> feeds) {
        String s = "";
        for (Feed feed : feeds) {
            s += feed.getSlug() + ",";
        }
        if (s.length() > 0) {
            return s.substring(0, s.length() - 1);
        }
        return "";
    }

    public static Feed feedExists(Context context, String slug) {
        QueryBuilder<Feed> qb = DaoHelper.getDaoSession(context).getFeedDao().queryBuilder();
        qb.where(FeedDao.Properties.Slug.eq(slug));
        return qb.unique();

    }

    public static void updateFeed(Context context, Feed feed) {
        FeedDao feedDao = DaoHelper.getDaoSession(context).getFeedDao();
        feedDao.update(feed);
    }
}
