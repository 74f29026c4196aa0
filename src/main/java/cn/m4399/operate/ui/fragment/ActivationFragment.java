/*
 * Lets the user type an activation code and submit it, or open a separate screen that returns one.
 * A code returned under request code 1 is copied to the clipboard and written into the edit field.
 * Submitting shows loading on the button and disables the inputs until the controller calls back.
 * On success the host activity is finished, and when the account's VIP state is 2 the VIP page is
 * opened. Destroying the fragment restores the logo through the page-event handler.
 */
package cn.m4399.operate.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.m4399.operate.control.accountcenter.ActivationController;
import cn.m4399.operate.control.accountcenter.VipHelper;
import cn.m4399.operate.util.MessageUtils;
import cn.m4399.operate.data.OperateContext;
import cn.m4399.operate.ui.activity.GetActivationCodeActivity;
import cn.m4399.operate.ui.widget.SureButtonView;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * Activation Fragment
 * Activation Code use cases
 */
public class ActivationFragment extends Fragment {

    private LinearLayout goCodeWapLayout;
    private EditText codeEdit;
    private SureButtonView sureButton;

    private ActivationController activationController;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled; it matches the code used when the activation-code screen
        // is started in bindListeners.
        switch (requestCode) {
            case 1:
                if (data != null) {
                    String qrCode = data.getStringExtra("qrCode");
                    if (!TextUtils.isEmpty(qrCode)) {
                        copyToClipboard(qrCode);
                        codeEdit.setText(qrCode);
                        // The caret is placed after the last character, so further typing appends
                        // to the code.
                        codeEdit.setSelection(qrCode.length());
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(ResourceUtils.getLayoutId("m4399_ope_activation_code_fragment"),
                container, false);

        goCodeWapLayout = (LinearLayout) view.findViewById(
                ResourceUtils.getId("activation_go_code_wap"));
        codeEdit = (EditText) view.findViewById(ResourceUtils.getId("activation_code_edit"));
        sureButton = (SureButtonView) view.findViewById(ResourceUtils.getId("activation_sure"));
        sureButton.setText(ResourceUtils.getString("m4399_ope_activation_sure"));

        // A new controller is made each time the view is created, so it lives no longer than this
        // view.
        activationController = new ActivationController();

        bindListeners();

        return view;
    }

    private void bindListeners() {
        goCodeWapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(),
                        GetActivationCodeActivity.class), 1);
            }
        });

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitActivationCode();
            }
        });
    }

    /**
     * The text is submitted exactly as typed, including an empty string. Inputs stay disabled
     * until the callback runs.
     */
    private void submitActivationCode() {
        sureButton.startLoading();
        disableInputs();

        String code = codeEdit.getText().toString();
        activationController.activate(code, new ActivationController.ResultCallback() {
            @Override
            public void onResult(boolean success, String message) {

                // The callback can arrive after the fragment has left its activity; in that case
                // it returns without touching the views.
                if (null == getActivity()) {
                    return;
                }

                sureButton.stopLoading();
                enableInputs();

                if (success) {
                    MessageUtils.showMessage(getActivity(), message);
                    // The VIP check runs after finish() has been called, and the VIP page is
                    // opened with that same finishing activity.
                    getActivity().finish();
                    if (OperateContext.instance().accountInfo().getVipState() == 2) {
                        VipHelper.openVipPage(getActivity());
                    }
                } else {
                    MessageUtils.showMessage(getActivity(), message);
                }
            }
        });
    }

    private void disableInputs() {
        codeEdit.setEnabled(false);
        goCodeWapLayout.setEnabled(false);
    }

    private void enableInputs() {
        codeEdit.setEnabled(true);
        goCodeWapLayout.setEnabled(true);
    }

    @SuppressLint("NewApi")
    private void copyToClipboard(String copyStr) {
        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(
                Context.CLIPBOARD_SERVICE);
        // From API 11 the code goes in as plain-text ClipData; older devices fall back to setText.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            cm.setPrimaryClip(ClipData.newPlainText("Copy the qrCode on clipboard", copyStr));
        } else {
            cm.setText(copyStr);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restoring the logo is the last step of teardown, whether or not an activation succeeded.
        OperateContext.instance().pageEvents().restoreLogo();
    }
}
