/*
 * Holds one purchased plan as plain strings: its id, name, price, currency symbol, purchase date
 * and expiry date.
 */
package www.yolla.tr.responseModel;

/**
 * Nothing here is parsed or checked, so the price and both dates keep whatever text form they were
 * set with.
 */
public class TransactionsListResponseModel {

    private String plan_id;
    private String plan_name;
    private String plan_price;
    private String currency_symbol;
    /**
     * Kept as text, so comparing or sorting these dates needs parsing first.
     */
    private String plan_purchase_date;
    private String plan_expire_date;

    public void setPlan_id(String plan_id) {
        this.plan_id = plan_id;
    }

    public String getPlan_name() {
        return plan_name;
    }

    public void setPlan_name(String plan_name) {
        this.plan_name = plan_name;
    }

    public String getPlan_price() {
        return plan_price;
    }

    public void setPlan_price(String plan_price) {
        this.plan_price = plan_price;
    }

    public void setCurrency_symbol(String currency_symbol) {
        this.currency_symbol = currency_symbol;
    }

    public String getPlan_purchase_date() {
        return plan_purchase_date;
    }

    public void setPlan_purchase_date(String plan_purchase_date) {
        this.plan_purchase_date = plan_purchase_date;
    }

    public String getPlan_expire_date() {
        return plan_expire_date;
    }

    public void setPlan_expire_date(String plan_expire_date) {
        this.plan_expire_date = plan_expire_date;
    }
}
