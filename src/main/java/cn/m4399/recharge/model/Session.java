package cn.m4399.recharge.model;

/**
 * The recharge in progress: the amount the game asked for, the amount chosen on the pay pages,
 * the coupon, the card serial and password, the subject, the order mark and the order made for
 * them. One instance, reset by {@link #start} for every recharge; {@link #getOrder()} is the same
 * object.
 */
public class Session {

    private static final Session INSTANCE = new Session();
    /** Stands for "no coupon": amount 0, empty serial. */
    private static final Coupon NO_COUPON = Coupon.fromJson(null);

    private int requiredAmount;
    private boolean moneyFixed;
    private String currentAmount = "";
    private String money = "";
    private String serial = "";
    private String password = "";
    private String subject = "";
    private String mark = "";
    private String orderId = "";
    private CouponHelper couponRepository = new CouponHelper();

    public static Session getInstance() {
        return INSTANCE;
    }

    public Session getOrder() {
        return this;
    }

    /**
     * Starts a new recharge.
     *
     * @param amount the amount the game asked for, in yuan
     * @param fixed  true when the player may not pay another amount (no excess)
     * @param mark   the order mark
     */
    public void start(int amount, boolean fixed, String mark) {
        this.requiredAmount = amount;
        this.moneyFixed = fixed;
        this.currentAmount = String.valueOf(amount);
        this.money = currentAmount;
        this.serial = "";
        this.password = "";
        this.subject = "";
        this.mark = mark;
        this.orderId = "";
        this.couponRepository = new CouponHelper();
    }

    public int getRequiredAmount() {
        return requiredAmount;
    }

    public boolean isMoneyFixed() {
        return moneyFixed;
    }

    public String getCurrentAmount() {
        return currentAmount;
    }

    public void setCurrentAmount(String currentAmount) {
        this.currentAmount = currentAmount;
    }

    public String getMoney() {
        return money;
    }

    /** Another amount needs another order. */
    public void setMoney(String money) {
        if (!String.valueOf(money).equals(this.money)) {
            orderId = "";
        }
        this.money = money;
    }

    /** The coupon in use, or an empty coupon (amount 0) when none is. */
    public Coupon getCoupon() {
        return couponRepository.hasUsableCoupon() ? couponRepository.getUsingCoupon() : NO_COUPON;
    }

    public CouponHelper getCouponRepository() {
        return couponRepository;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMark() {
        return mark;
    }

    /** The platform's order made for this recharge, "" before one is. */
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        return "Session [required=" + requiredAmount + ", fixed=" + moneyFixed + ", current="
                + currentAmount + ", money=" + money + ", subject=" + subject + ", mark=" + mark
                + ", coupons=" + couponRepository + "]";
    }
}
