/*
 * Collects title, message, button texts, button listeners and an optional custom view through
 * chained setters, then builds an HPayCustomDialog from a caller-supplied layout in one of three
 * create methods. Each create method inflates the layout, finds view, style and dimension ids by
 * resource name through HPayRes, fills the found views from the collected values and hides a
 * button whose text was never set. Button clicks go through small listener classes that keep a
 * reference to this builder and read its positiveListener or negativeListener when clicked.
 * Changing those listeners after a dialog is built therefore changes what that dialog's buttons
 * do.
 */
package com.arcsoft.hpay100.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HPayDialogBuilder {

    private String positiveText;
    private String negativeText;
    /**
     * Package-private so the click listener classes can read it when clicked; if null, the button
     * still shows its text but gets no click handler.
     */
    DialogInterface.OnClickListener positiveListener;
    DialogInterface.OnClickListener negativeListener;
    private String title;
    private String message;
    /**
     * Package-private: DialPhoneClickListener starts the dialer through it, and the create methods
     * inflate and resolve resources with it.
     */
    Context context;
    private View customView;

    public HPayDialogBuilder(Context context) {
        this.context = context;
    }

    public HPayDialogBuilder setMessage(String message) {
        this.message = message;

        return this;
    }

    public HPayDialogBuilder setTitle(int stringId) {
        // The text is resolved once, when this is called, not when the dialog is built.
        this.title = (String) context.getText(stringId);
        return this;
    }

    public HPayDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public HPayDialogBuilder setCustomView(View v) {
        this.customView = v;
        return this;
    }

    /**
     * Text and listener are set together; a null listener leaves the button visible but doing
     * nothing when clicked.
     */
    public HPayDialogBuilder setPositiveButton(int stringId, DialogInterface.OnClickListener listener) {
        this.positiveText = (String) context.getText(stringId);
        this.positiveListener = listener;
        return this;
    }

    public HPayDialogBuilder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
        this.positiveText = positiveText;
        this.positiveListener = listener;
        return this;
    }

    public HPayDialogBuilder setNegativeButton(int stringId, DialogInterface.OnClickListener listener) {
        this.negativeText = (String) context.getText(stringId);
        this.negativeListener = listener;
        return this;
    }

    public HPayDialogBuilder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener) {
        this.negativeText = negativeText;
        this.negativeListener = listener;
        return this;
    }

    /**
     * Needs a layout containing views named hpay_btn_rt_cancel, hpay_btn_rt_ok, hpay_tv_rt_title
     * and hpay_tv_rt_context, since each is looked up and used without a null check; the custom
     * view is not used here.
     */
    public HPayCustomDialog create(int resLayoutId){
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The theme is looked up by name at run time, so it needs no compiled R reference; all
        // three create methods use the same style.
        int styleId = HPayRes.getIdByName(context.getApplicationContext(), "style", "hpay_custom_confim_dialog");
        final HPayCustomDialog dialog = new HPayCustomDialog(context,
                styleId);
        // Inflated without a parent, so the layout params come from the addContentView call below
        // rather than from the layout root.
        View inflatedLayout = inflater.inflate(resLayoutId, null);
        dialog.addContentView(inflatedLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        int btnRtCancelId = HPayRes.getIdByName(context.getApplicationContext(),"id","hpay_btn_rt_cancel");
        int btnRtOkId = HPayRes.getIdByName(context.getApplicationContext(),"id","hpay_btn_rt_ok");
        // The positive text and listener go to the view named hpay_btn_rt_cancel and the negative
        // ones to hpay_btn_rt_ok; an unset text hides that button with GONE, so it takes no space.
        if(positiveText!=null){
            ((Button)inflatedLayout.findViewById(btnRtCancelId)).setText(positiveText);
            if (positiveListener != null) {
                inflatedLayout.findViewById(btnRtCancelId).setOnClickListener(new ConfirmClickListener(this, dialog));
            }
        }else{
            inflatedLayout.findViewById(btnRtCancelId).setVisibility(View.GONE);
        }

        if(negativeText!=null){
            ((Button)inflatedLayout.findViewById(btnRtOkId)).setText(negativeText);
            if (negativeListener != null) {
                inflatedLayout.findViewById(btnRtOkId).setOnClickListener(new CancelClickListener(this, dialog));
            }
        }else{
            inflatedLayout.findViewById(btnRtOkId).setVisibility(View.GONE);
        }

        if (this.title != null) {
            int id = HPayRes.getIdByName(context.getApplicationContext(),"id","hpay_tv_rt_title");
            ((TextView)inflatedLayout.findViewById(id)).setText(title);
        } else {
            // With no title, the text is cleared and the view collapsed with GONE, so no empty
            // header row remains; the message below is handled the same way.
            int id = HPayRes.getIdByName(context.getApplicationContext(),"id","hpay_tv_rt_title");
            ((TextView)inflatedLayout.findViewById(id)).setText("");
            inflatedLayout.findViewById(id).setVisibility(View.GONE);
        }

        if (this.message != null) {
            int id = HPayRes.getIdByName(context.getApplicationContext(),"id","hpay_tv_rt_context");
            ((TextView)inflatedLayout.findViewById(id)).setText(message);
        } else {
            int id = HPayRes.getIdByName(context.getApplicationContext(),"id","hpay_tv_rt_context");
            ((TextView)inflatedLayout.findViewById(id)).setText("");
            inflatedLayout.findViewById(id).setVisibility(View.GONE);
        }

        dialog.setContentView(inflatedLayout);
        return dialog;
    }


    /**
     * Needs a layout with hpay_positiveButton, hpay_negativeButton, hpay_message and hpay_content;
     * buttons follow the same text and listener rules as create, and the click handlers are
     * MessagePositiveListener and MessageNegativeListener.
     */
    public HPayCustomDialog createWithMessage(int resLayoutId) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int styleId =  HPayRes.getIdByName(context.getApplicationContext(), "style", "hpay_custom_confim_dialog");

        final HPayCustomDialog dialog = new HPayCustomDialog(
	                context, styleId);
		
        final View inflatedLayout = inflater.inflate(resLayoutId, null);
        dialog.addContentView(inflatedLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        int id;
        if (positiveText != null) {
            id = HPayRes.getIdByName(context.getApplicationContext(), "id", "hpay_positiveButton");
            ((Button)inflatedLayout.findViewById(id)).setText(positiveText);
		    if (positiveListener != null) {
		        inflatedLayout.findViewById(id).setOnClickListener(new MessagePositiveListener(this, dialog));
		    }
		}else{
            id = HPayRes.getIdByName(context.getApplicationContext(),"id","hpay_positiveButton");
            inflatedLayout.findViewById(id).setVisibility(View.GONE);
     	}
		
	    if (negativeText != null) {
            id = HPayRes.getIdByName(context.getApplicationContext(),"id","hpay_negativeButton");
            ((Button)inflatedLayout.findViewById(id)).setText(negativeText);
            if (negativeListener != null) {
                inflatedLayout.findViewById(id).setOnClickListener(new MessageNegativeListener(this, dialog));
	        }
		}else{
            id = HPayRes.getIdByName(context.getApplicationContext(),"id","hpay_negativeButton");
            inflatedLayout.findViewById(id).setVisibility(View.GONE);
		}
		
        // Only one body is filled: if message and customView are both set, only the text is shown
        // and customView is ignored; if neither is set, the layout's content is left as inflated.
        if (this.message != null) {
            id = HPayRes.getIdByName(context.getApplicationContext(), "id", "hpay_message");
            ((TextView)inflatedLayout.findViewById(id)).setText(message);
		} else if (customView != null) {
            id = HPayRes.getIdByName(context.getApplicationContext(), "id", "hpay_content");
            ((LinearLayout)inflatedLayout.findViewById(id)).removeAllViews();
            ((LinearLayout)inflatedLayout.findViewById(id)).addView(customView,new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		
		dialog.setContentView(inflatedLayout);

		return dialog;
	}
	

	
	/**
	 * Builds the customer-service dialog: a fixed title and hotline label, the number from HPayRes
	 * shown underlined and opening the dialer on click, then buttons and body as in
	 * createWithMessage, with the size taken from two dimension resources.
	 */
	public HPayCustomDialog createServiceDialog(int resLayoutId) {
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int styleId = HPayRes.getIdByName(context.getApplicationContext(),"style","hpay_custom_confim_dialog");
		final HPayCustomDialog dialog = new HPayCustomDialog(
				context, styleId);
		
		final View inflatedLayout = inflater.inflate(resLayoutId, null);
        // The layout must contain these three views, since each is used without a null check.
        TextView tvKfrx = (TextView)inflatedLayout.findViewById(HPayRes.getIdByName(context.getApplicationContext(),"id","hpay_dd_tv_kfrx"));
        TextView tvTitle = (TextView)inflatedLayout.findViewById(HPayRes.getIdByName(context.getApplicationContext(),"id","hpay_dd_tv_title"));
        TextView tvPhone = (TextView)inflatedLayout.findViewById(HPayRes.getIdByName(context.getApplicationContext(),"id","hpay_dd_tv_kfrx_phone"));
		// 设置标题
		tvTitle.setText("话费支付");
		String phone = HPayRes.getKfPhone(context.getApplicationContext());
	    // 电话
		tvKfrx.setText("客服热线：");
		tvPhone.setText(phone);
		// OR-ing in UNDERLINE_TEXT_FLAG keeps the paint's current flags and adds the underline.
		tvPhone.getPaint().setFlags(tvPhone.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		tvPhone.setOnClickListener(new DialPhoneClickListener(this));
		
		dialog.addContentView(inflatedLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        int id;
	    if (positiveText != null) {
            id = HPayRes.getIdByName(context.getApplicationContext(),"id","hpay_positiveButton");
            ((Button)inflatedLayout.findViewById(id)).setText(positiveText);
		    if (positiveListener != null) {
                inflatedLayout.findViewById(id).setOnClickListener(new PositiveClickListener(this, dialog));
		    }
		}else{
		    inflatedLayout.findViewById(HPayRes.getIdByName(context.getApplicationContext(),"id","hpay_positiveButton")).setVisibility(View.GONE);
	 	}
		
        if (negativeText != null) {
            id = HPayRes.getIdByName(context.getApplicationContext(),"id","hpay_negativeButton");
            ((Button)inflatedLayout.findViewById(id)).setText(negativeText);
		    if (negativeListener != null) {
                inflatedLayout.findViewById(id).setOnClickListener(new NegativeClickListener(this, dialog));
		    }
		}else{
            inflatedLayout.findViewById(HPayRes.getIdByName(context.getApplicationContext(), "id", "hpay_negativeButton")).setVisibility(View.GONE);
		}
		
        if (this.message != null) {
            id = HPayRes.getIdByName(context.getApplicationContext(), "id", "hpay_message");
            ((TextView)inflatedLayout.findViewById(id)).setText(message);
		} else if (customView != null) {
            id = HPayRes.getIdByName(context.getApplicationContext(), "id", "hpay_content");
            ((LinearLayout)inflatedLayout.findViewById(id)).removeAllViews();
            ((LinearLayout)inflatedLayout.findViewById(id)).addView(customView,new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}
		
		int dialogWidth;
		int dialogHeight;
        id = HPayRes.getIdByName(context.getApplicationContext(), "dimen", "hpay_dialog_width_dimen");
		// getDimension returns pixels for the current density as a float, and the cast drops the
		// fraction, e.g. 300.75 becomes 300.
		dialogWidth = (int)context.getResources().getDimension(id);
        int dimenId = HPayRes.getIdByName(context.getApplicationContext(), "dimen", "hpay_dialog_height_dimen");
		dialogHeight = (int)context.getResources().getDimension(dimenId);
		DebugLog.debug("devTest", "dialogWidth:"+dialogWidth);
		DebugLog.debug("devTest", "dialogHeight:"+dialogHeight);
		// Applies the pixel width and height as the content's layout params, replacing the
		// FILL_PARENT by WRAP_CONTENT params given to addContentView above.
		dialog.setContentView(inflatedLayout, new LayoutParams(dialogWidth, dialogHeight));
		return dialog;
	}

}
