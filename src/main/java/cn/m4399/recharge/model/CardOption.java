package cn.m4399.recharge.model;

/** One card kind in the card grid of the multi-card pages: its channel id and name. */
public class CardOption {
    public final int id;
    public final String name;

    public CardOption(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
