/*
 * Runs a card recharge page with a grid of card types and a grid of preset amounts. onCreate picks
 * the channel id (mId), then loads that channel's info, pay handler and preset list. It then
 * builds the card list from the cards that support the order's current amount. onCreateView binds
 * both grids. Clicking a card stores the new id, reruns loadData and rebuilds both grids for that
 * card's presets. Clicking an amount calls selectMoney. pay sends the money and coupon index to
 * MultiCardCfmFragment through host.navigate with mId.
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
import cn.m4399.recharge.utils.text.Strings;

import java.util.ArrayList;

/**
 * 多卡类型充值界面：卡类型列表与推荐金额列表。
 */
public class MultiCardMissFragment extends TypeFragment {
    /**
     * Built once in onCreate, in CARD_ORDER order, and not rebuilt on a card click, so a grid
     * position indexes this list for the life of the fragment.
     */
    private ArrayList<CardOption> cards;
    /**
     * Kept between bindings so the old grid's child views can be cleared before a new adapter is
     * set.
     */
    private GridView cardTypeGrid;
    private GridView rmdGrid;
    /**
     * Preset amounts from the channel spec, split on commas, for example "10,30,50" gives
     * ["10","30","50"]. loadData reassigns them, so switching cards swaps the list.
     */
    private String[] amounts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: restoreSelection sets mId before loadData looks up the channel and pay
        // handler by it, and buildCardList reads session, which loadData assigns.
        restoreSelection();
        loadData();
        buildCardList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The page is inflated before refreshViews and setNextStepText, which look up its grids
        // and button by name.
        layout = inflater.inflate(layout("m4399_rec_page_sup_multi_card"), container, false);

        refreshViews();
        setNextStepText();

        return layout;
    }

    @Override
    protected void loadData() {
        // Fetched again on every loadData call, including after a card click.
        session = Session.getInstance().getOrder();
        // mId comes from restoreSelection on create, or from the clicked card in onCardSelected.
        channelInfo = ChannelRepo.get(mId);
        payHandler = PayCreator.create(getActivity(), mId);

        channelName = channelInfo.spec.unit;
        router = PayRouter.current();
        amounts = channelInfo.spec.amounts.split(",");

        setupOrder();
    }

    @Override
    protected void refreshViews() {
        super.refreshViews();
        // selectDefaultAmount runs before bindRmdGrid, so any selectMoney call has happened before
        // RmdAdapter reads session.getMoney() for its starting selection.
        bindCardGrid();
        selectDefaultAmount();
        bindRmdGrid();
    }

    private void setNextStepText() {
        Button nextBtn = (Button) findView("goto_pay");
        if (nextBtn != null) {
            nextBtn.setText(stringId("m4399_rec_next_step"));
        }
    }

    private void selectDefaultAmount() {
        // The order's current amount when it is a preset, else the first preset not below the
        // game's amount. When no preset reaches it, none is selected and the order keeps its
        // amount.
        int idx = Strings.indexOf(session.getCurrentAmount(), amounts);
        // Example: amounts ["10","30","50"], required 25, current "20" is not a preset, so idx
        // starts at -1. At i=0, 10 < 25 keeps -1. At i=1, 30 >= 25 sets idx to 1 and the loop
        // stops, so "30" is selected. An entry that does not parse counts as -1.
        for (int i = 0; idx < 0 && i < amounts.length; i++) {
            idx = Strings.toInt(amounts[i], -1) < session.getRequiredAmount() ? -1 : i;
        }
        if (idx >= 0) {
            selectMoney(amounts[idx]);
        }
    }

    // 有保存的渠道且仍支持当前金额时沿用，否则选第一个可用的渠道
    private void restoreSelection() {
        // A saved flag of 0 means no channel was saved, so the first card that supports the amount
        // is used.
        boolean nothingSaved = ConfigPreferences.getSavedFlag() == 0;
        // Read from Session directly because, on create, this runs before loadData has assigned
        // the session field.
        String amount = Session.getInstance().getCurrentAmount();
        if (nothingSaved) {
            mId = findFirstSupportedCard();
        } else {
            int restoredCardId = ConfigPreferences.getSavedChannel();
            // A saved id is kept only if it is a listed card id, the repo has it, and it supports
            // the amount. Each other case falls back to findFirstSupportedCard.
            if (SupportedCards.CARD_IDS.contains(restoredCardId)) {
                ChannelInfo cachedChannel = ChannelRepo.get(restoredCardId);
                if (cachedChannel != null && cachedChannel.supports(amount)) {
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
     * 按顺序返回第一个支持当前金额的卡渠道 id，均不支持时返回 68。
     *
     * @return 支付渠道定义的服务端渠道 id，见 {@link SupportedCards}
     */
    private int findFirstSupportedCard() {
        String amount = Session.getInstance().getCurrentAmount();
        // Returned unchanged when no channel in CARD_ORDER is present and supports the amount.
        int defaultChannelId = 68;
        for (int i = 0; i < SupportedCards.CARD_ORDER.length; i++) {
            int channelId = SupportedCards.CARD_ORDER[i];
            ChannelInfo channelInfo = ChannelRepo.get(channelId);
            // Channels missing from the repo are skipped, not treated as a match.
            if (channelInfo != null && channelInfo.supports(amount)) {
                defaultChannelId = channelId;
                break;
            }
        }
        return defaultChannelId;
    }

    private void buildCardList() {
        String amount = session.getCurrentAmount();
        cards = new ArrayList<CardOption>();
        int i = 0;
        for (int kind : SupportedCards.CARD_ORDER) {
            ChannelInfo chi = ChannelRepo.get(kind);
            if (chi != null && chi.supports(amount)) {
                // add at index i always appends, since i equals the list's size at each step.
                cards.add(i++, new CardOption(kind, chi.spec.name));
            }
        }
    }

    /**
     * Each call installs a new CardAdapter, whose constructor recomputes the checked position from
     * the current mId.
     */
    protected void bindCardGrid() {
        if (cardTypeGrid != null) {
            cardTypeGrid.removeAllViewsInLayout();
        }
        cardTypeGrid = (GridView) findView("card_type_gridview");
        cardTypeGrid.setAdapter(new CardAdapter());
    }

    /**
     * 卡类型适配器
     */
    private class CardAdapter extends BaseAdapter {
        private int selectedIndex;

        /**
         * When no card's id equals mId, for example the fallback id when no card supports the
         * amount, selectedIndex keeps its default 0, so the first card shows as checked.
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
                // A recycled convertView is reused. Otherwise the item layout is inflated without
                // a parent.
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
                    // Clicking the card that is already selected does nothing, so loadData is not
                    // rerun.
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

                        // onCardSelected ends in refreshViews, which installs a new CardAdapter
                        // that locates the new mId itself.
                        onCardSelected(position);
                        selectedIndex = position;
                    }
                }
            });

            return rcv;
        }
    }

    /**
     * Reruns all of loadData (session, channel, pay handler, presets, setupOrder) and
     * refreshViews, so the amount grid is rebuilt for the new card. The cards list stays as built
     * in onCreate.
     */
    private void onCardSelected(int position) {
        mId = cards.get(position).id;
        host.rememberChannel(mId);

        loadData();
        refreshViews();
    }

    /**
     * Called after selectDefaultAmount in refreshViews, so a new RmdAdapter sees the money chosen
     * there.
     */
    private void bindRmdGrid() {
        if (rmdGrid != null) {
            rmdGrid.removeAllViewsInLayout();
        }
        rmdGrid = (GridView) findView("rmd_gridview");
        rmdGrid.setAdapter(new RmdAdapter());
    }

    private class RmdAdapter extends BaseAdapter {
        private int selectedIndex;

        public RmdAdapter() {
            // -1 when the order's money is not one of the presets, in which case no cell starts
            // highlighted.
            selectedIndex = Strings.indexOf(session.getMoney(), amounts);
        }

        @Override
        public int getCount() {
            return amounts.length;
        }

        @Override
        public Object getItem(int position) {
            return amounts[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View rcv = convertView;
            if (rcv == null) {
                rcv = LayoutInflater.from(getActivity()).inflate(layout("m4399_rec_item_rmd"), null);
            }
            final Button rmdItem = (Button) rcv.findViewById(viewId("rmd_item"));
            // Presets below the required amount are shown greyed and cannot be clicked. For
            // example, with required 25, "10" is disabled and "30" is not.
            if (isAmountDisabled(amounts[position])) {
                rmdItem.setEnabled(false);
                rmdItem.setTextColor(0xffaaaaaa);
            }
            // The label is the preset followed by the channel's unit string.
            rmdItem.setText(amounts[position] + channelName);

            // A custom amount suppresses the preset highlight even if the values match.
            if (position == selectedIndex && !isCustomAmount()) {
                rmdItem.setSelected(true);
            }
            rmdItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // clearSelection
                    if (selectedIndex != position) {
                        // No child when none is selected (-1) or the selected cell is off screen.
                        View selected = parent.getChildAt(selectedIndex - ((GridView) parent).getFirstVisiblePosition());
                        Button btn = selected == null ? null : (Button) selected.findViewById(viewId("rmd_item"));
                        if (btn != null) {
                            btn.setSelected(false);
                        }
                        rmdItem.setSelected(true);

                        // Sets the order's money to this preset. selectedIndex then tracks it for
                        // the next click.
                        selectMoney(amounts[position]);
                        selectedIndex = position;
                    }
                }
            });

            return rcv;
        }

        private boolean isAmountDisabled(String raw) {
            return Strings.toInt(raw, -1) < session.getRequiredAmount();
        }
    }

    @Override
    protected void pay() {
        Bundle args = new Bundle();
        // The confirm page receives the money as a string and the coupon index in use. mId is
        // passed to host.navigate separately.
        args.putString("money", session.getMoney());
        args.putInt("coupon_index", session.getCouponRepository().getUsingIndex());

        MultiCardCfmFragment fragment = new MultiCardCfmFragment();
        fragment.setArguments(args);
        host.navigate(fragment, mId);
    }
}
