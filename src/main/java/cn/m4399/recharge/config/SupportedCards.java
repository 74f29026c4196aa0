package cn.m4399.recharge.config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The prepaid card channels shown together on the multi-card pages. */
public final class SupportedCards {
    /** Card channel ids in the order the card grid lists them: 68 first, the default. */
    public static final int[] CARD_ORDER = {68, 69, 70};
    public static final List<Integer> CARD_IDS =
            Collections.unmodifiableList(Arrays.asList(68, 69, 70));

    private SupportedCards() {
    }
}
