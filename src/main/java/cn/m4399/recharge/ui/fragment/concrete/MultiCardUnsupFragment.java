/*
 * Runs a card recharge page with only a card-type grid and no preset amounts. Cards and the saved
 * choice are filtered with ChannelInfo.accepts against the order's current amount. loadData
 * assigns session, runs setupOrder, then picks mId through restoreSelection and loads that
 * channel's info and pay handler. A card click sets mId, stores it through host and reloads the
 * channel without redoing the selection, then rebinds the grid. pay sends the money and coupon
 * index to MultiCardCfmFragment through host.navigate with mId.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;

import cn.m4399.recharge.config.SupportedCards;
import cn.m4399.recharge.config.ChannelRepo;
import cn.m4399.recharge.config.ConfigPreferences;
import cn.m4399.recharge.control.pay.router.PayRouter;
import cn.m4399.recharge.control.payimpl.factory.PayCreator;
import cn.m4399.recharge.model.CardOption;
import cn.m4399.recharge.model.Session;
import cn.m4399.recharge.model.ChannelInfo;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.concrete.confirm.MultiCardCfmFragment;

import java.util.ArrayList;

/**
 * 多卡类型充值界面，只有卡类型列表。
 */
public class MultiCardUnsupFragment extends TypeFragment {
    /**
     * Built once in onCreate from CARD_ORDER, keeping only channels that accept the amount. Grid
     * positions index this list.
     */
    private ArrayList<CardOption> cards;
    private GridView cardTypeGrid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // loadData runs restoreSelection itself, so mId is chosen before the channel lookup.
        // buildCardList needs the session set there.
        loadData();
        buildCardList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated before refreshViews, which finds card_type_gridview in this page.
        layout = inflater.inflate(layout("m4399_rec_page_unsup_multi_card"), container, false);

        refreshViews();
        setNextStepText();

        return layout;
    }

    @Override
    protected void loadData() {
        session = Session.getInstance().getOrder();
        // setupOrder runs right after the session is assigned and before any channel lookup.
        setupOrder();

        // setupOrder comes first because restoreSelection and findFirstSupportedCard read the
        // amount from session.
        restoreSelection();

        // mId here is whatever restoreSelection just chose.
        channelInfo = ChannelRepo.get(mId);
        payHandler = PayCreator.create(getActivity(), mId);
        channelName = channelInfo.spec.unit;
        router = PayRouter.current();
    }

    @Override
    protected void refreshViews() {
        super.refreshViews();
        // Only the card grid is bound, since this page has no amount list.
        bindCardGrid();
    }

    /**
     * Uses accepts, unlike the supports check in MultiCardMissFragment, with the same amount read
     * from the session.
     */
    private void buildCardList() {
        String amount = session.getCurrentAmount();
        cards = new ArrayList<CardOption>();
        int i = 0;
        for (int kind : SupportedCards.CARD_ORDER) {
            ChannelInfo chi = ChannelRepo.get(kind);
            if (chi != null && chi.accepts(amount)) {
                cards.add(i++, new CardOption(kind, chi.spec.name));
            }
        }
    }

    private void setNextStepText() {
        Button nextBtn = (Button) findView("goto_pay");
        if (nextBtn != null) {
            nextBtn.setText(stringId("m4399_rec_next_step"));
        }
    }

    // 有保存的渠道且仍可用时沿用，否则选第一个可用的渠道
    private void restoreSelection() {
        // A flag of 0 means nothing was saved. Unlike the Miss page, the amount comes from the
        // session field, which loadData sets first.
        boolean nothingSaved = ConfigPreferences.getSavedFlag() == 0;
        String amount = session.getCurrentAmount();
        if (nothingSaved) {
            mId = findFirstSupportedCard();
        } else {
            int restoredCardId = ConfigPreferences.getSavedChannel();
            // The saved id is kept only if it is listed, present in the repo and accepts the
            // amount. Otherwise the first accepting card wins.
            if (SupportedCards.CARD_IDS.contains(restoredCardId)) {
                ChannelInfo cachedChannel = ChannelRepo.get(restoredCardId);
                if (cachedChannel != null && cachedChannel.accepts(amount)) {
                    mId = restoredCardId;
                } else {
                    mId = findFirstSupportedCard();
                }
            } else {
                mId = findFirstSupportedCard();
            }
        }
    }

    /**
     * 按顺序返回第一个可用的卡渠道 id，均不可用时返回 68。
     *
     * @return 支付渠道定义的服务端渠道 id，见 {@link SupportedCards}
     */
    private int findFirstSupportedCard() {
        String amount = session.getCurrentAmount();
        // Returned unchanged when no card in CARD_ORDER is present and accepts the amount.
        int defaultChannelId = 68;
        for (int i = 0; i < SupportedCards.CARD_ORDER.length; i++) {
            int channelId = SupportedCards.CARD_ORDER[i];
            ChannelInfo channelInfo = ChannelRepo.get(channelId);
            if (channelInfo != null && channelInfo.accepts(amount)) {
                defaultChannelId = channelId;
                break;
            }
        }
        return defaultChannelId;
    }

    /**
     * A new CardAdapter on each bind recomputes which card is checked from mId.
     */
    protected void bindCardGrid() {
        if (cardTypeGrid != null) {
            cardTypeGrid.removeAllViewsInLayout();
        }
        cardTypeGrid = (GridView) findView("card_type_gridview");
        cardTypeGrid.setAdapter(new CardAdapter());
    }

    private class CardAdapter extends BaseAdapter {

        private int selectedIndex;

        /**
         * If no card matches mId, selectedIndex stays 0 and the first card shows as checked.
         */
        public CardAdapter() {
            for (int i = 0; i < cards.size(); i++) {
                if (cards.get(i).id == mId) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public Object getItem(int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View rcv = convertView;
            if (rcv == null) {
                rcv = LayoutInflater.from(getActivity()).inflate(layout("m4399_rec_item_card"), null);
            }
            final RadioButton button = (RadioButton) rcv.findViewById(viewId("radio_card_item"));
            button.setText(cards.get(position).name);

            if (position == selectedIndex) {
                button.setSelected(true);
                button.setChecked(true);
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A repeat click on the selected card is ignored.
                    if (selectedIndex != position) {
                        // getChildAt counts visible children from the first visible position; a
                        // card scrolled off screen has no child.
                        View selected = parent.getChildAt(selectedIndex - ((GridView) parent).getFirstVisiblePosition());
                        RadioButton unselectedButton = selected == null ? null
                                : (RadioButton) selected.findViewById(viewId("radio_card_item"));
                        if (unselectedButton != null) {
                            unselectedButton.setChecked(false);
                        }
                        button.setChecked(true);

                        onCardSelected(position);
                        selectedIndex = position;
                    }
                }
            });

            return rcv;
        }
    }

    /**
     * Unlike loadData, this skips restoreSelection, so a saved channel never overrides the clicked
     * card. The session and setupOrder are not rerun.
     */
    private void onCardSelected(int position) {
        mId = cards.get(position).id;
        host.rememberChannel(mId);
        // 重新加载数据
        channelInfo = ChannelRepo.get(mId);
        payHandler = PayCreator.create(getActivity(), mId);
        channelName = channelInfo.spec.unit;
        // Rebinds only the card grid. The new adapter checks the card whose id is now mId.
        refreshViews();
    }

    @Override
    protected void pay() {
        Bundle args = new Bundle();
        // The money and coupon index in use go to the confirm page. The channel id travels through
        // host.navigate.
        args.putString("money", session.getMoney());
        args.putInt("coupon_index", session.getCouponRepository().getUsingIndex());

        MultiCardCfmFragment fragment = new MultiCardCfmFragment();
        fragment.setArguments(args);
        host.navigate(fragment, mId);
    }
}
