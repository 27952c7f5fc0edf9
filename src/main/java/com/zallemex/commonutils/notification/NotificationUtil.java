/*
 * Helps an app post notifications by building standard or custom notifications from a ChannelInfo
 * entry, and creates one channel per entry on Android 8.0 and later. It also judges whether the
 * default notification title is drawn in a color far from black. To judge the color, it renders a
 * throwaway notification, finds its title TextView and measures that color's RGB distance to
 * black. The answer is cached in a static field, so only the first call renders anything.
 */
package com.zallemex.commonutils.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import app.util.AppLog;

public class NotificationUtil {
    private static final String TAG = NotificationUtil.class.getSimpleName();


    /**
     * Two colors count as similar below this RGB distance; black to white is about 441.7.
     */
    private static final double COLOR_DISTANCE_THRESHOLD = 180.0;
    /**
     * Title text of the throwaway notification, so its TextView can be found even without the
     * android.R.id.title id.
     */
    private static final String dummyTitle = "DUMMY_TITLE";
    /**
     * Set by the visitor below and kept between calls, so a call that finds no dummy title returns
     * an earlier color, or 0 if none was found.
     */
    private static int dummyTitleColor;

    /**
     * Cache for isLightNotificationStyle: 0 not computed, 1 true, 2 false.
     */
    private static int cachedStyleState = 0;

    /**
     * Returns true when the title color lies beyond the threshold from black. Example: a white
     * title gives about 441.7, over 180, so 1 is cached and true returned. A failed lookup yields
     * 0, which is treated as black, so false is cached until the process restarts, whatever
     * context later calls pass.
     */
    public static boolean isLightNotificationStyle(Context context) {
        if (cachedStyleState > 0) {
            return cachedStyleState == 1;
        }

        int notifTitleColor = resolveTitleColor(context);

        if (!isColorSimilar(Color.BLACK, notifTitleColor)) {
            cachedStyleState = 1;
            return true;
        }

        cachedStyleState = 2;
        return false;
    }

    /**
     * <p>Reads the title text color of the default notification layout.</p>
     * @param context Context
     * @return  the title color, or 0 if it can't be resolved
     */
    private static int resolveTitleColor(Context context) {
        try {
            // An AppCompatActivity context inflates the layout with that activity's inflater and
            // theme; other contexts apply the RemoteViews instead.
            if (context instanceof AppCompatActivity) {
                return findTitleColorInLayout(context);
            } else {
                return findTitleColorInDummyNotification(context);
            }
        } catch (Exception e) {
            AppLog.e(TAG, "NotificationColor ", e);
        }

        return 0;
    }

    private static int findTitleColorInLayout(Context context) {
        // inflate layout to view tree and compare it.
        RemoteViews rv = new NotificationCompat.Builder(context).build().contentView;
        int layoutId = rv.getLayoutId();
        ViewGroup viewTree = (ViewGroup) LayoutInflater.from(context).
                inflate(layoutId, null);
        TextView title = viewTree.findViewById(android.R.id.title);
        if (title == null) {
            // traverse view tree and fetch the text view with the largest text size.
            List<TextView> childList = new ArrayList<>();
            traverseViews(viewTree, new ViewVisitor() {
                @Override
                public void visit(View v) {
                    if (v instanceof TextView) {
                        childList.add((TextView) v);
                    }
                }
            });

            // an empty list throws here; the caller then falls back to 0
            int bestIndex = 0;
            // Starts below any real size so the first TextView wins; ties keep the earliest in
            // traversal order, e.g. sizes 14, 18, 18 pick index 1.
            float maxTextSize = Integer.MIN_VALUE;
            int size = childList.size();
            for (int index = 0; index < size; index++) {
                float textSize = childList.get(index).getTextSize();
                if (textSize > maxTextSize) {
                    maxTextSize = textSize;
                    bestIndex = index;
                }
            }
            return childList.get(bestIndex).getCurrentTextColor();
        } else {
             return title.getCurrentTextColor();
        }
    }

    private static int findTitleColorInDummyNotification(Context context) {
        // build a dummy notification and apply its content view to read the title color.
        final NotificationCompat.Builder cb = new NotificationCompat.Builder(context);
        // add a dummy title so the title view can be found by its text
        cb.setContentTitle(dummyTitle);
        Notification notification = cb.build();
        RemoteViews rvs = notification.contentView;
        if (rvs == null) {
            return 0;
        }

        // apply inflates real views from the RemoteViews; the FrameLayout only supplies layout
        // parameters and is not given the result as a child.
        ViewGroup viewTree = (ViewGroup) rvs.apply(context, new FrameLayout(context));
        TextView title = viewTree.findViewById(android.R.id.title);
        if (title == null) {
            // fallback to traverse view tree and find title by its dummy text.
            traverseViews(viewTree, new ViewVisitor() {
                @Override
                public void visit(View v) {
                    if (v instanceof TextView) {
                        TextView titleLabel = (TextView) v;
                        // If several TextViews show the dummy text, the last one visited sets the
                        // color.
                        if (dummyTitle.equals(titleLabel.getText().toString())) {
                            dummyTitleColor = titleLabel.getCurrentTextColor();
                        }
                    }
                }
            });

            return dummyTitleColor;
        } else {
            return title.getCurrentTextColor();
        }
    }

    /**
     * Depth-first, parent before children in child index order; a null root or visitor, including
     * a null child, is skipped.
     */
    private static void traverseViews(View rootView, ViewVisitor visitor) {
        if (rootView == null || visitor == null) return;
        visitor.visit(rootView);

        if (rootView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) rootView;
            for (int index = 0, end = group.getChildCount(); index < end; index++) {
                traverseViews(group.getChildAt(index), visitor);
            }
        }
    }

    /*package*/
    interface ViewVisitor {
        void visit(View v);
    }

    /**
     * Distance uses red, green and blue only; ORing with Color.BLACK just forces full alpha.
     * Example: 0x555555 against black gives sqrt(3 × 85²) ≈ 147.2, similar; 0x757575 gives about
     * 202.6, not similar.
     */
    private static boolean isColorSimilar(int baseColor, int color) {
        baseColor = baseColor | Color.BLACK;
        color = color | Color.BLACK;
        int simpleBaseRed = Color.red(baseColor) - Color.red(color);
        int simpleBaseGreen = Color.green(baseColor) - Color.green(color);
        int simpleBaseBlue = Color.blue(baseColor) - Color.blue(color);
        double baseDiff = Math.sqrt(simpleBaseRed * simpleBaseRed + simpleBaseGreen
                * simpleBaseGreen + simpleBaseBlue * simpleBaseBlue);
        return baseDiff < COLOR_DISTANCE_THRESHOLD;
    }

    /**
     * Returns at once below Android 8.0; otherwise registers each ChannelInfo entry with its
     * importance, description, vibration, lights, badge and lock screen setting.
     */
    public static void createNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            for (ChannelInfo channelInfo : ChannelInfo.values()) {
                NotificationChannel channel = new NotificationChannel(
                        channelInfo.getChannelId(),
                        channelInfo.getChannelName(),
                        channelInfo.getImportanceMapToPriority()
                );
                channel.setDescription(channelInfo.getChannelDescription());
                channel.enableVibration(channelInfo.shouldVibrate());
                channel.enableLights(channelInfo.shouldShowLights());
                channel.setShowBadge(channelInfo.canShowBadge());
                channel.setLockscreenVisibility(channelInfo.getLockScreenVisibility());

                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Deletes only the channel whose id is "channel_id", on Android 8.0 and later.
     */
    public static void deleteNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.deleteNotificationChannel("channel_id");
        }
    }

    /**
     * Each entry carries a channel's settings plus the legacy priority and visibility that the
     * builders below also apply.
     */
    public enum ChannelInfo {
        ANTUTU_TEST("Examplebench AI Test", "AI Test Notification", "AI Test Running",
                Notification.PRIORITY_LOW, false, false, false, Notification.VISIBILITY_PUBLIC),

        ANTUTU_DOWNLOAD("Examplebench AI Download", "Download Notification", "Download Some Things",
                Notification.PRIORITY_LOW, false, false, false, Notification.VISIBILITY_PUBLIC),
        ;

        private String mChannelId;
        private String mChannelName;
        private String mChannelDescription;
        /**
         * A Notification.PRIORITY_* value, mapped to channel importance and passed unchanged to
         * the builders.
         */
        private int mPriority;
        private boolean mVibrationEnabled;
        private boolean mLights;
        private boolean mShowBadge;
        private int mLockScreenVisibility;

        ChannelInfo(String channelId, String channelName, String channelDescription,
                    int priority, boolean vibrationEnabled, boolean lights, boolean showBadge, int lockScreenVisibility) {
            mChannelId = channelId;
            mChannelName = channelName;
            mChannelDescription = channelDescription;
            mPriority = priority;
            mVibrationEnabled = vibrationEnabled;
            mLights = lights;
            mShowBadge = showBadge;
            mLockScreenVisibility = lockScreenVisibility;
        }

        public String getChannelId() {
            return mChannelId;
        }

        public String getChannelName() {
            return mChannelName;
        }

        public String getChannelDescription() {
            return mChannelDescription;
        }

        public int getPriority() {
            return mPriority;
        }

        /**
         * Maps priority by thresholds: MAX or HIGH to high, DEFAULT to default, LOW to low,
         * anything lower to min. Example: both entries use PRIORITY_LOW (-1), which fails the HIGH
         * (1) and DEFAULT (0) checks and returns IMPORTANCE_LOW.
         */
        public int getImportanceMapToPriority() {
            if (mPriority >= Notification.PRIORITY_HIGH) {
                return NotificationManager.IMPORTANCE_HIGH;
            } else if (mPriority >= Notification.PRIORITY_DEFAULT) {
                return NotificationManager.IMPORTANCE_DEFAULT;
            } else if (mPriority >= Notification.PRIORITY_LOW) {
                return NotificationManager.IMPORTANCE_LOW;
            } else {
                return NotificationManager.IMPORTANCE_MIN;
            }
        }


        public boolean shouldVibrate() {
            return mVibrationEnabled;
        }

        public boolean shouldShowLights() {
            return mLights;
        }

        public boolean canShowBadge() {
            return mShowBadge;
        }

        public int getLockScreenVisibility() {
            return mLockScreenVisibility;
        }
    }






    /**
     * Builds but does not post a notification on the entry's channel; progressMax 0, progress 0
     * and not indeterminate show no progress bar. The large icon is decoded from resources on
     * every call.
     */
    public static Notification buildNotification(Context context, ChannelInfo channelInfo, int iconRes, int largeIconRes,
                                                 CharSequence title, CharSequence contentText, int progressMax, int progress, boolean progressIndeterminate,
                                                 CharSequence subText, PendingIntent pendingIntent, boolean autoCancel, boolean ongoing, boolean onlyAlertOnce) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelInfo.getChannelId())
                .setSmallIcon(iconRes)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconRes))
                .setContentTitle(title)
                .setContentText(contentText)
                .setProgress(progressMax, progress, progressIndeterminate)
                .setSubText(subText)
                .setContentIntent(pendingIntent)
                .setAutoCancel(autoCancel)
                .setOngoing(ongoing)
                .setOnlyAlertOnce(onlyAlertOnce)
                .setPriority(channelInfo.getPriority())
                .setVisibility(channelInfo.getLockScreenVisibility())
                ;

        // Alert defaults used before channels existed: sound for priority DEFAULT or above,
        // vibration and lights when the entry enables them. Example: both entries are PRIORITY_LOW
        // with both off, so flags stays 0 and setDefaults is not called.
        int flags = 0;
        if (channelInfo.getPriority() >= Notification.PRIORITY_DEFAULT) {
            flags |= Notification.DEFAULT_SOUND;
        }
        if (channelInfo.shouldVibrate()) {
            flags |= Notification.DEFAULT_VIBRATE;
        }
        if (channelInfo.shouldShowLights()) {
            flags |= Notification.DEFAULT_LIGHTS;
        }
        if (flags != 0) {
            notificationBuilder.setDefaults(flags);
        }
        return notificationBuilder.build();
    }

    /**
     * Like buildNotification, but the caller's RemoteViews form the content, title goes to the sub
     * text, and there is no content text or progress.
     */
    public static Notification buildCustomNotification(Context context, ChannelInfo channelInfo, int iconRes, int largeIconRes,
                                                       RemoteViews customView, CharSequence title, PendingIntent pendingIntent, boolean autoCancel, boolean ongoing, boolean onlyAlertOnce) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelInfo.getChannelId())
                .setSmallIcon(iconRes)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconRes))
                .setContent(customView)
                .setSubText(title)
                .setContentIntent(pendingIntent)
                .setAutoCancel(autoCancel)
                .setOngoing(ongoing)
                .setOnlyAlertOnce(onlyAlertOnce)
                .setPriority(channelInfo.getPriority())
                .setVisibility(channelInfo.getLockScreenVisibility())
                ;

        // Same alert rule as buildNotification; keep the two in step when changing either.
        int flags = 0;
        if (channelInfo.getPriority() >= Notification.PRIORITY_DEFAULT) {
            flags |= Notification.DEFAULT_SOUND;
        }
        if (channelInfo.shouldVibrate()) {
            flags |= Notification.DEFAULT_VIBRATE;
        }
        if (channelInfo.shouldShowLights()) {
            flags |= Notification.DEFAULT_LIGHTS;
        }
        if (flags != 0) {
            notificationBuilder.setDefaults(flags);
        }
        return notificationBuilder.build();
    }
}
