package com.galvitro.sns;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import cn.galvitro.R;
import com.galvitro.activity.ShareActivity;
import com.galvitro.util.LocalizationUtil;
import com.galvitro.view.IconListAdapter;
import com.galvitro.view.dialog.ThetaDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * SNS共用のクラス
 */

public class ExternalShare {

    /**
     * Package names matched against the video ACTION_SEND query to choose which installed
     * activities are listed.
     */
    private static final String COM_FACEBOOK_KATANA = "com.facebook.katana";
    private static final String COM_GOOGLE_ANDROID_YOUTUBE = "com.google.android.youtube";
    /**
     * These are not activity classes. They are placed as class names in ComponentNames, so an
     * OnChooseListener can tell the two WeChat choices apart by getClassName().
     */
    public static final String WECHAT_SHARE_TO_FRIEND = "WECHAT_SHARE_TO_FRIEND";
    public static final String WECHAT_SHARE_TO_FRIEND_MOMENT = "WECHAT_SHARE_TO_FRIEND_MOMENT";

    private ExternalShare() {}

    public static class FacebookDialog extends ThetaDialogFragment {

        public static FacebookDialog newInstance(ExternalShare.OnChooseListener listener) {
            FacebookDialog dialog = new FacebookDialog();
            FacebookDialog.listener = listener;

            Bundle args = new Bundle();
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return createFacebookDialog(getActivity(), listener);
        }

        private static OnChooseListener listener;
    }

    public static Dialog createFacebookDialog(final Activity activity, final OnChooseListener listener) {
        ComponentName shareActivity = new ComponentName(activity.getPackageName(), ShareActivity.class.getName());
        final List<Item> items = createFacebookItems(activity);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.share_movie);
        // The click position indexes the same list handed to the adapter, so rows resolve to
        // components in the order they are shown.
        builder.setAdapter(new IconListAdapter(activity, items), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                dialog.dismiss();
                ComponentName component = items.get(position).getComponent();
                // With a null listener the dialog still closes but reports nothing.
                if (listener != null) {
                    listener.onChoose(component);
                }
            }
        });
        return builder.create();
    }

    public static class AlertFileSizeDialog extends ThetaDialogFragment {
        private static Context context;

        public static AlertFileSizeDialog newInstance(Context context, OnCancelListener listener) {
            AlertFileSizeDialog dialog = new AlertFileSizeDialog();
            // The context is stored statically, so it outlives this fragment instance.
            // onCreateDialog falls back to the hosting activity when it is null.
            AlertFileSizeDialog.context = context;
            AlertFileSizeDialog.listener = listener;

            Bundle args = new Bundle();
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The first argument is used only for SharedPreferences in the OK handler. The
            // activity inflates the layout and builds the dialog.
            return createAlertFileSizeDialog(context != null ? context : getActivity(), getActivity(), listener);
        }

        private static OnCancelListener listener;
    }

    public static Dialog createAlertFileSizeDialog(final Context context, Activity activity, final OnCancelListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_alert_file_size, null);
        builder.setView(dialogView);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences preference = context.getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
                CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.do_not_show_alert_again_checkbox);
                // The flag is only ever written as true when the box is ticked. Leaving it
                // unticked never clears an earlier true value.
                if (checkBox.isChecked()) {
                    SharedPreferences.Editor edit = preference.edit();
                    edit.putBoolean("SHARED_PREFERENCE_KEY_DO_NOT_SHOW_ALERT_FILE_SIZE_DIALOG", true);
                    edit.commit();
                }
                // OK reports through onCancel. The dialog has no other button, so this is the only
                // callback it makes.
                if (listener != null) {
                    listener.onCancel(dialog);
                }
            }
        });
        return builder.create();
    }

    public interface OnCancelListener {
        void onCancel(DialogInterface dialog);
    }

    /**
     * Lists the installed Facebook activities that accept video shares, sorted by label. If none
     * are installed the list is empty and the picker has no rows.
     */
    private static List<Item> createFacebookItems(Context context) {
        PackageManager pm = context.getPackageManager();
        // The TreeSet orders by Item.compareTo, so two activities with the same label collapse
        // into one entry: the one added first.
        SortedSet<Item> items = new TreeSet<>();
        List<String> packages = new ArrayList<>();
        packages.add(COM_FACEBOOK_KATANA);
        for (ResolveInfo resolveInfo : getIntentActivities(pm)) {
            if(!packages.contains(resolveInfo.activityInfo.packageName)) {
                continue;
            }
            Drawable icon = resolveInfo.loadIcon(pm);
            String label = resolveInfo.loadLabel(pm).toString();
            ComponentName component = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            items.add(new Item(icon, label, component));
        }
        return new ArrayList<>(items);
    }

    /**
     * True when any video ACTION_SEND activity belongs to the Facebook package. The loop keeps
     * scanning after a match, which does not change the result.
     */
    public static boolean isFacebookEnabled(Context context){
        PackageManager pm = context.getPackageManager();
        List<String> packages = new ArrayList<>();
        packages.add(COM_FACEBOOK_KATANA);
        boolean fbInstalled = false;
        for (ResolveInfo resolveInfo : getIntentActivities(pm)) {
            if(packages.contains(resolveInfo.activityInfo.packageName)) {
                fbInstalled = true;
            }
        }
        return fbInstalled;
    }

    public static class MovieShareDialog extends ThetaDialogFragment {

        public static MovieShareDialog newInstance(OnChooseListener listener) {
            MovieShareDialog dialog = new MovieShareDialog();
            MovieShareDialog.listener = listener;

            Bundle args = new Bundle();
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return createMovieShareDialog(getActivity(), listener);
        }

        private static OnChooseListener listener;
    }

    /**
     * YouTubeとFacebookを選択できるシェアダイアログ。
     *
     * @param activity Activity
     * @param listener 選択後の動作
     * @return シェアダイアログ
     */
    private static Dialog createMovieShareDialog(final Activity activity, final OnChooseListener listener) {
        ComponentName shareActivity = new ComponentName(activity.getPackageName(), ShareActivity.class.getName());
        // Rows are the sorted targets followed by the "others" row. Tapping "others" passes a null
        // ComponentName to the listener.
        final List<Item> items = createItems(activity);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.share_movie);
        builder.setAdapter(new IconListAdapter(activity, items), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                dialog.dismiss();
                ComponentName component = items.get(position).getComponent();
                if (listener != null) {
                    listener.onChoose(component);
                }
            }
        });
        return builder.create();
    }

    public interface OnChooseListener {
        void onChoose(ComponentName component);
    }

    public static class weChatShareDialog extends ThetaDialogFragment {

        public static weChatShareDialog newInstance(ExternalShare.OnChooseListener listener) {
            weChatShareDialog dialog = new weChatShareDialog();
            weChatShareDialog.listener = listener;

            Bundle args = new Bundle();
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return createWeChatDialog(getActivity(), listener);
        }

        private static OnChooseListener listener;
    }

    public static Dialog createWeChatDialog(final Activity activity, final OnChooseListener listener) {
        // Both rows are built from app resources, whatever is installed on the device.
        final List<Item> items = createWeChatItems(activity);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.text_post_to_wechat);
        builder.setAdapter(new IconListAdapter(activity, items), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                dialog.dismiss();
                ComponentName component = items.get(position).getComponent();
                if (listener != null) {
                    listener.onChoose(component);
                }
            }
        });
        return builder.create();
    }

    private static List<Item> createWeChatItems(Context context) {
        SortedSet<Item> items = new TreeSet<>();
        // The set sorts the two rows by their localized labels, so their order can differ between
        // languages.
        items.add(new Item(
                context.getResources().getDrawable(R.drawable.wechat_114),
                context.getString(R.string.text_wechat_share_to_friends),
                new ComponentName(context.getPackageName(), WECHAT_SHARE_TO_FRIEND)));
        items.add(new Item(
                context.getResources().getDrawable(R.drawable.wechat_moments),
                context.getString(R.string.text_wechat_share_to_moments),
                new ComponentName(context.getPackageName(), WECHAT_SHARE_TO_FRIEND_MOMENT)));
        return new ArrayList<>(items);
    }

    /**
     * Order: the installed YouTube activities plus, when LocalizationUtil.isChina() is false, an
     * in-app Facebook row, all sorted together by label. The "others" row comes last.
     */
    private static List<Item> createItems(Context context) {
        PackageManager pm = context.getPackageManager();

        // 動的に追加されるアプリ用に label で自然ソートした結果から選択肢を列挙する
        SortedSet<Item> items = new TreeSet<>();

        // まず、Intent から選択肢固有のアイテム（YouTubeなど）を列挙して追加しておく。
        List<String> packages = new ArrayList<>();
        packages.add(COM_GOOGLE_ANDROID_YOUTUBE);

        for (ResolveInfo resolveInfo : getIntentActivities(pm)) {
            // 固有の選択肢以外はこのブロックでは対象外
            if(!packages.contains(resolveInfo.activityInfo.packageName)) {
                continue;
            }

            Drawable icon = resolveInfo.loadIcon(pm);
            String label = resolveInfo.loadLabel(pm).toString();
            ComponentName component = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            items.add(new Item(icon, label, component));
        }

        // その上で Facebook をアプリ固有のアイテムとして追加する（中国以外）
        if (!LocalizationUtil.isChina()) {
            // This row targets ShareActivity inside this app rather than an installed activity, so
            // it is listed even when Facebook is absent.
            items.add(new Item(
                    context.getResources().getDrawable(R.drawable.fb_f_logo_blue_114),
                    context.getString(R.string.text_facebook),
                    new ComponentName(context.getPackageName(), ShareActivity.class.getName())));
        }

        // そして、任意のアプリでの共有に対応するため「その他」を追加する
        List<Item> result = new ArrayList<>(items);
        // late added (must be last)
        result.add(new Item(
                null,
                context.getString(R.string.others),
                null));
        // The "others" row has a null icon and a null component. It is appended after the sorted
        // set is copied, so it stays last whatever its label.
        return result;
    }

    /**
     * Flag 0 returns every matching activity, not only defaults. All three installed-app lookups
     * in this class share this query.
     */
    private static List<ResolveInfo> getIntentActivities(PackageManager pm) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("video/*");
        return pm.queryIntentActivities(intent, 0);
    }
}
