/*
 * Base for the plugin setting screens. It holds the argument keys, the slot digit labels, and the
 * host callback interface. mListener is taken from the host activity on attach and cleared on
 * detach, and subclasses send their user actions through it. showPluginSettingErrorDialog reports
 * a fatal setting failure through the same listener.
 */
package com.galvitro.view.plugin;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;

import com.galvitro.R;

import java.util.ArrayList;

public class PluginSettingBaseFragment extends Fragment {
    protected static final String EXTENDED_APPLICATIONS = "EXTENDED_APPLICATIONS";
    protected static final String PLUGIN_ORDER_LIST = "PLUGIN_ORDER_LIST";

    protected static final String PLUGIN_ORDER_NUMBER = "PLUGIN_ORDER_NUMBER";
    /**
     * Digits appended to the plugin label to form each slot title.
     */
    protected static final String PLUGIN_LABEL_1 = "1";
    protected static final String PLUGIN_LABEL_2 = "2";
    protected static final String PLUGIN_LABEL_3 = "3";

    /**
     * Null before attach and after onDetach, which is why the callers in the subclasses test it
     * first.
     */
    protected OnFragmentInteractionListener mListener;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails fast on attach.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23 the Context overload sets the listener. Older platforms call only this
        // Activity overload, so it is set here for them.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Do nothing.
        } else {
            mListener = (OnFragmentInteractionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener{
        void onError(String apiName, String message, boolean isFatalError);
        void onClickSelectedPluginButton();
        void onClickSettingPluginButton();
        /**
         * The argument is the zero-based slot index that a plugin should be added to.
         */
        void onClickAddPluginButton(int addPluginNumber);
        void onClickOpenPluginSetting(String selectedPluginPackageName, boolean isRemoteControl);
        void onChangePluginsOrder(ArrayList<String> pluginOrderList);
    }

    public void showPluginSettingErrorDialog(){
        // Passes a null API name and marks the error as fatal. It must only be called while
        // attached, because mListener is used without a check.
        mListener.onError(null, getString(R.string.text_plugin_setting_failed), true);
    }

}
