/*
 * Screen for paying by phone number and SMS captcha: the user enters an 11-digit phone number,
 * requests a captcha, types it in and submits it. initVariables binds the fragment to the
 * session's order and to a CaptchaPayImpl presenter, and registers itself as that presenter's view
 * so outcomes come back through showResult and onSmsResult. Text watchers gate the two buttons:
 * the captcha request button is enabled only at exactly 11 characters, and the pay button only
 * while the captcha field is non-empty. A phone number is cached after a successful result and
 * prefilled on the next visit.
 */
package cn.m4399.recharge.ui.fragment.concrete.confirm;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.recharge.control.payimpl.factory.PayCreator;
import cn.m4399.recharge.control.payimpl.sms.CaptchaPayImpl;
import cn.m4399.recharge.control.route.impl.PayRouter;
import cn.m4399.recharge.core.ChannelRepo;
import cn.m4399.recharge.core.UserState;
import cn.m4399.recharge.model.Session;
import cn.m4399.recharge.model.listener.FragmentNavigation;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;
import cn.m4399.recharge.ui.widget.TimedEnabledButton;

public class WoCfmFragment extends TypeFragment implements FragmentNavigation, SmsCaptchaView {
    /**
     * Exact character count a phone number must have; longer input is trimmed back as it is typed.
     */
    private final int phoneLength = 11;
    private FtnnProgressDialog progressDialog;
    private EditText phoneInput;
    private EditText captchaInput;
    private Button getCaptchaButton;
    private TimedEnabledButton payButton;
    private CaptchaPayImpl payPresenter;
    private TextView resultText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(findLayoutId("m4399_rec_page_confirm_sms_captcha"),
                              container, false);
        resultText = (TextView) findView("tv_ope_result");
        captchaInput = (EditText) findView("edt_captcha");
        // initView runs after resultText and captchaInput are looked up, because initListeners
        // attaches a watcher to captchaInput.
        initView();
        return rootView;
    }

    /*
    Variables initialization.
     */
    @Override
    protected void initVariables() {
        mId = getTypeId();
        channel = ChannelRepo.findById(mId);
        payImpl = PayCreator.create(getActivity(), mId);
        // The cast requires PayCreator to return a CaptchaPayImpl for this type id; any other
        // implementation throws ClassCastException here.
        payPresenter = (CaptchaPayImpl) payImpl;
        // Registers this fragment so the presenter can report through showResult and onSmsResult.
        payPresenter.setCaptchaView(this);
        channelDesc = channel.config.desc;
        payRouter = PayRouter.getInstance();
        order = Session.getInstance().getOrder();

        // Money and the chosen coupon index come from the fragment arguments; any exception, such
        // as absent arguments, is swallowed and leaves the order's existing values in place.
        try {
            order.setMoney(getArguments().getString("money"));
            order.getCouponRepository().setUsingIndex(getArguments().getInt("coupon_index"));
        } catch (Exception e) {
        }

        // The subject is derived only after the money is applied, so it reflects the amount passed
        // in.
        subject = payRouter.makeSubject(order.getMoney());
        order.setSubject(subject);
    }

    /*
    Initialize views and event listeners.
     */
    @Override
    protected void initView() {
        setBackText();
        initTitle();
        initOrderView();
        initChannelView();
        initPayButton();
        initListeners();
    }

    private void setBackText() {
        TextView backText = (TextView) findView("back_text");
        if (backText != null) {
            backText.setText(findString("m4399_rec_previous_step"));
        }
    }

    @Override
    protected void initTitle() {
        TextView title = (TextView) findView("sdk_title");
        if (title != null) {
            title.setText(findText("m4399_rec_sms_cfm_title"));
        }
    }

    private void initListeners() {
        phoneInput = (EditText) findView("edt_tel");
        getCaptchaButton = (Button) findView("btn_get_captcha");
        getCaptchaButton.setOnClickListener(new View.OnClickListener() {
                        @Override
            public void onClick(View v) {
                // The typed number is stored in the shared user state before the captcha request
                // is made.
                UserState.getInstance().setTelNumber(phoneInput.getEditableText().toString());
                payPresenter.requestCaptcha(order, WoCfmFragment.this);
            }
        });

        // A cached number is prefilled with the cursor at its end, and the request button is
        // enabled directly because the watcher below is not yet attached to react to this text.
        String phone = cn.m4399.recharge.core.PhoneCache.getPhone();
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);
            phoneInput.setSelection(phone.length());
            getCaptchaButton.setEnabled(true);
        }

        if (phoneInput != null) {
            phoneInput.addTextChangedListener(new TextWatcher() {
                        @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }


                        @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                        @Override
                public void afterTextChanged(Editable s) {
                    if (getCaptchaButton != null) {

                        // At exactly 11 characters the request button is enabled; below that it is
                        // disabled.
                        if (s.length() == phoneLength) {
                            getCaptchaButton.setEnabled(true);
                        } else if (s.length() > phoneLength) {
                            int index = phoneInput.getSelectionStart();
                            s.delete(index - 1, index);
                            Toast.makeText(getActivity(), findString("m4399_rec_sms_tel_num_over_length"),
                                           Toast.LENGTH_SHORT).show();
                        } else {
                            getCaptchaButton.setEnabled(false);
                        }
                    }
                }
            });
        }

        payButton = (TimedEnabledButton) findView("goto_pay");
        // Pay stays disabled until a captcha has been typed.
        payButton.setButtonEnabled(false);

        captchaInput.addTextChangedListener(new TextWatcher() {
                    @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

                    @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

                    @Override
            public void afterTextChanged(Editable s) {
                if (payButton != null) {
                    if (s.length() > 0) {
                        payButton.setButtonEnabled(true);
                    } else {
                        payButton.setButtonEnabled(false);
                    }
                }
            }
        });
    }

    @Override
    protected void onPay() {
        // Submits the typed captcha, then shows the validation dialog that onSmsResult or
        // showResult dismisses.
        if (payPresenter != null) {
            payPresenter.submitCaptcha(captchaInput.getEditableText().toString());
            showValidatingDialog();
        }
    }

    @Override
    public void showResult(boolean isSuccessful, String message) {
        resultText.setVisibility(View.VISIBLE);
        resultText.setText(message);

        getCaptchaButton.setEnabled(false);
        if (isSuccessful) {
            captchaInput.setEnabled(true);
        }
        phoneInput.setEnabled(false);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showValidatingDialog() {
        // A single dialog is created on first use and reused afterwards with its message reset.
        if (progressDialog == null) {
            progressDialog = FtnnProgressDialog.createAndShow(getActivity(),
                                                  findString("m4399_rec_sms_on_validate_captcha"));
        } else {
            progressDialog.setMessage(findString("m4399_rec_sms_on_validate_captcha"));
            progressDialog.show();
        }
    }

    @Override
    public void onSmsResult(boolean isSuccessful, int code, String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        resultText.setText(message);

        // Code 5 only clears the captcha field so another can be typed; the retry code re-enables
        // pay and toasts the message; any other code is handed back to the presenter's onResult.
        if (code == 5) {
            captchaInput.setText("");
        } else if (code == CaptchaPayImpl.CODE_RETRY) {
            resultText.setText(message);
            payButton.setButtonEnabled(true);
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        } else {
            payPresenter.onResult(isSuccessful, code, message);
        }

        // On success the phone number is cached, which is what the prefill in initListeners reads.
        if (isSuccessful) {
            cn.m4399.recharge.core.PhoneCache.setPhone(phoneInput.getEditableText().toString());
        }

    }

    /**
     * Forward and back navigation both go through the same navigator call with the given fragment
     * and result code.
     */
    @Override
    public void forwardTo(BaseFragment fragment, int resultCode) {
        navigator.navigate(fragment, resultCode);
    }

    @Override
    public void backTo(BaseFragment fragment, int resultCode) {
        navigator.navigate(fragment, resultCode);
    }
}
