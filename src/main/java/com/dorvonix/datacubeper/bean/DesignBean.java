/*
 * Represents one row in a list of card operations and plan entries, and reports through
 * getItemType which of three row kinds it is for a multi-type list adapter. It can be filled four
 * ways: trans from a plan JSON object, the PlanBean constructor, or either of two constructors
 * that pair a card transaction JSON object with a CardBean. Every path stores times in
 * milliseconds by scaling seconds by 1000. business carries the merchant shown for the row, and
 * indexPath and indexPath3 hold list positions that callers assign through setters.
 */
package com.dorvonix.datacubeper.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ct.incrementadapter.IndexPath;
import com.dorvonix.datacubeper.common.CommonBean;
import com.dorvonix.datacubeper.news.common.bean.PlanBean;

import java.io.Serializable;

import org.json.JSONObject;

public class DesignBean extends CommonBean implements Serializable, MultiItemEntity {
    /**
     * These are the three values getItemType returns, one per row kind.
     */
    public static final int SHOW_DELETE = 1001;    //显示删除键
    public static final int NO_DELETE = 1002;      //没有删除键
    public static final int SHOW_DELETE_TAG = 1003; //带标志显示删除键
    private String id;
    private Long add_time;
    private String bcard_num;
    private String bankcard_name;
    private String b_name;
    private String operation;       //操作类型
    private String plan_type;       //计划性管理类型
    private String is_pos;          //收银台 11为收银台
    private Long update_time;
    private String done_type;       //类型
    private String done_msg;        //交易信息
    private String amount;          //交易金额

    /**
     * May stay null: trans fills it only when b_name is present, and the transaction constructors
     * fill it only for spending rows carrying cnbBussiness or mccType.
     */
    private BusinessBean business;
    /**
     * No constructor sets either index; both stay null until their setters are called.
     */
    private IndexPath indexPath;
    private IndexPath3 indexPath3;

    public String getIs_pos() {
        return is_pos;
    }

    @Override
    public Object trans(JSONObject jsonObject) {

        DesignBean designBean = new DesignBean();
        designBean.id = jsonObject.optString("id");
        designBean.add_time = jsonObject.optLong("add_time") * 1000L;
        designBean.bcard_num = jsonObject.optString("bcard_num");
        // isNull covers a missing key and a JSON null alike, and either gives an empty name.
        designBean.bankcard_name = jsonObject.isNull("bankcard_name") ? "" : jsonObject.optString("bankcard_name");
        designBean.b_name = jsonObject.optString("b_name");
        designBean.operation = jsonObject.optString("operation");
        designBean.plan_type = jsonObject.optString("plan_type");
        designBean.update_time = jsonObject.optLong("update_time") * 1000L;
        designBean.done_type = jsonObject.optString("done_type");
        designBean.done_msg = jsonObject.optString("done_msg");
        designBean.amount = jsonObject.optString("amount");
        designBean.is_pos = jsonObject.optString("is_pos");
        // b_name is stored above even when absent, but business is built only when the key exists
        // and is not JSON null, so business can be null while b_name is empty.
        if (!jsonObject.isNull("b_name")) {
            BusinessBean bean = new BusinessBean();
            bean.setName(jsonObject.optString("b_name"));
            designBean.business = bean;
        }
        return designBean;
    }

    public IndexPath getIndexPath() {
        return indexPath;
    }

    public void setIndexPath(IndexPath indexPath) {
        this.indexPath = indexPath;
    }

    public void setBusiness(BusinessBean business) {
        this.business = business;
    }

    public BusinessBean getBusiness() {
        return business;
    }

    public DesignBean() {
    }

    public DesignBean(PlanBean planBean) {
        if (planBean != null) {
            this.setId(planBean.getId());
            // PlanBean holds add_time in seconds; this bean holds milliseconds. A non-numeric string
            // throws NumberFormatException.
            this.setAdd_time(Long.parseLong(planBean.getAdd_time()) * 1000L);
            this.setAmount(planBean.getAmount());
            this.setB_name(planBean.getB_name());
            this.setBankcard_name(planBean.getBankcard_name());
            this.setBcard_num(planBean.getBcard_num());
            this.setDone_msg(planBean.getDone_msg());
            this.setDone_type(planBean.getDone_type());
            this.setOperation(planBean.getOperation());
            this.setPlan_type(planBean.getPlan_type());
            // Unlike trans, this always creates business, even when the plan's b_name is null.
            BusinessBean bean = new BusinessBean();
            bean.setName(planBean.getB_name());
            this.setBusiness(bean);
        }
    }

    /**
     * isSpending true builds a spending row (消费) and false a repayment row (还款). The card number is
     * cut to its last four digits, so "62220012345678" shows as " [5678]". Numbers of four digits
     * or fewer are shown whole.
     */
    public DesignBean(boolean isSpending, JSONObject jsonObject, CardBean cardBean) {
        // Transaction JSON carries its time under time rather than add_time; id, operation,
        // plan_type and update_time are left null by this constructor.
        this.add_time = jsonObject.optLong("time") * 1000L;
        // getBankcard_num must not be null, since length() is called on it.
        String cardNum = cardBean.getBankcard_num().length() <= 4 ? " [" + cardBean.getBankcard_num() + "]" :
                " [" + cardBean.getBankcard_num().substring(cardBean.getBankcard_num().length() - 4) + "]";
        this.bcard_num = cardNum;
        this.bankcard_name = cardBean.getBankcard_name();
        this.done_msg = isSpending ? "消费" : "还款";
        this.done_type = isSpending ? "xiaofei" : "huankuan";
        this.amount = jsonObject.optString("money");
        // Both checks apply only to spending rows; when both keys are present, the mccType
        // business replaces the cnbBussiness one because it is assigned second.
        if (isSpending && !jsonObject.isNull("cnbBussiness")) {
            this.business = new BusinessBean(jsonObject.optJSONObject("cnbBussiness"));
        }
        if (isSpending && !jsonObject.isNull("mccType")) {
            this.business = new BusinessBean(jsonObject.optString("mccType"));
        }
        this.is_pos = jsonObject.optString("is_pos");
    }

    /**
     * Works like the flagged constructor but decides spending or repayment from whether
     * cnbBussiness is present and ignores mccType. It also masks the number with stars, so
     * "62220012345678" shows as " [***5678]".
     */
    public DesignBean(JSONObject jsonObject, CardBean cardBean) {
        this.add_time = jsonObject.optLong("time") * 1000L;
        String cardNum = cardBean.getBankcard_num().length() <= 4 ? " [***" + cardBean.getBankcard_num() + "]" :
                " [***" + cardBean.getBankcard_num().substring(cardBean.getBankcard_num().length() - 4) + "]";
        this.bcard_num = cardNum;
        this.bankcard_name = cardBean.getBankcard_name();
        this.done_msg = !jsonObject.isNull("cnbBussiness") ? "消费" : "还款";
        this.done_type = !jsonObject.isNull("cnbBussiness") ? "xiaofei" : "huankuan";
        this.amount = jsonObject.optString("money");
        if (!jsonObject.isNull("cnbBussiness")) {
            this.business = new BusinessBean(jsonObject.optJSONObject("cnbBussiness"));
        }
        this.is_pos = jsonObject.optString("is_pos");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getAdd_time() {
        return add_time;
    }

    public void setAdd_time(Long add_time) {
        this.add_time = add_time;
    }

    public String getBcard_num() {
        return bcard_num;
    }

    public void setBcard_num(String bcard_num) {
        this.bcard_num = bcard_num;
    }

    public String getBankcard_name() {
        return bankcard_name;
    }

    public void setBankcard_name(String bankcard_name) {
        this.bankcard_name = bankcard_name;
    }

    public String getB_name() {
        return b_name;
    }

    public void setB_name(String b_name) {
        this.b_name = b_name;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getPlan_type() {
        return plan_type;
    }

    public void setPlan_type(String plan_type) {
        this.plan_type = plan_type;
    }

    public Long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(Long update_time) {
        this.update_time = update_time;
    }

    public String getDone_type() {
        return done_type;
    }

    public void setDone_type(String done_type) {
        this.done_type = done_type;
    }

    public String getDone_msg() {
        return done_msg;
    }

    public void setDone_msg(String done_msg) {
        this.done_msg = done_msg;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public IndexPath3 getIndexPath3() {
        return indexPath3;
    }

    public void setIndexPath3(IndexPath3 indexPath3) {
        this.indexPath3 = indexPath3;
    }

    @Override
    public int getItemType() {
        // operation, is_pos and done_type must be non-null, because equals is called on each.
        // Traced: operation "0", is_pos "11" and done_type "huankuan" give SHOW_DELETE_TAG (1003);
        // the same with "xiaofei" gives SHOW_DELETE (1001); any other operation or is_pos gives
        // NO_DELETE (1002).
        return getOperation().equals("0") && getIs_pos().equals("11") && getDone_type().equals("huankuan")
                ? SHOW_DELETE_TAG
                : getOperation().equals("0") && getIs_pos().equals("11")
                ? SHOW_DELETE : NO_DELETE;
    }

    /**
     * A position of up to three levels; coordinates that a constructor omits keep the int default
     * 0, so IndexPath3(2) reads as 2, 0, 0.
     */
    public static class IndexPath3 {
        int first;
        int second;
        int third;

        public IndexPath3(int first) {
            this.first = first;
        }

        public IndexPath3(int first, int second) {
            this.first = first;
            this.second = second;
        }

        public IndexPath3(int first, int second, int third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }

        public int getFirst() {
            return first;
        }

        public void setFirst(int first) {
            this.first = first;
        }

        public int getSecond() {
            return second;
        }

        public void setSecond(int second) {
            this.second = second;
        }

        public int getThird() {
            return third;
        }

        public void setThird(int third) {
            this.third = third;
        }
    }

    /**
     * Prints indexPath but not indexPath3.
     */
    @Override
    public String toString() {
        return "DesignBean{" +
                "id='" + id + '\'' +
                ", add_time=" + add_time +
                ", bcard_num='" + bcard_num + '\'' +
                ", bankcard_name='" + bankcard_name + '\'' +
                ", b_name='" + b_name + '\'' +
                ", operation='" + operation + '\'' +
                ", plan_type='" + plan_type + '\'' +
                ", is_pos='" + is_pos + '\'' +
                ", update_time=" + update_time +
                ", done_type='" + done_type + '\'' +
                ", done_msg='" + done_msg + '\'' +
                ", amount='" + amount + '\'' +
                ", business=" + business +
                ", indexPath=" + indexPath +
                '}';
    }
}
