/*
 * Holds one payment subscription read from a JSON object: the package code, gateway name,
 * effective and next payment dates, and the amount. Dates arrive as epoch milliseconds, and
 * getSubscriptionRemainingInDays turns the next payment date into a whole-day count returned as
 * text.
 */
package com.fennelia.client.andrioid.model;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSubscriptionVO implements Serializable {

    private String pricePkgCode;
    private String gwName;
    private Date effectiveDate;
    private Date nextPaymentDate;
    private Double paymentAmt;

    public static final String PRICE_PKG_CODE_KEY = "pricePkgCode";
    public static final String PAYMENT_GW_NAME_KEY = "paymentGateway";
    public static final String PAYMENT_PROFILE_ID_KEY = "profileId";
    public static final String PAYMENT_AMT_KEY = "paymentAmount";
    public static final String EFFECTIVE_DATE_KEY = "effectiveDate";
    public static final String NEXT_PAYMENT_DATE_KEY = "nextPaymentDate";
    /**
     * 86,400,000 ms; the int product fits below the int limit, so no long arithmetic is needed
     * before the widening.
     */
    private static final long MILLISECONDS_IN_DAY = 24 * 60 * 60 * 1000;
    
    public UserSubscriptionVO(){
    	
    }

    /**
     * Every key is required and is read in order. The first missing or mistyped key throws, the
     * exception is swallowed, and that field and every later one stay null. For example, without
     * paymentGateway only pricePkgCode is set.
     */
    public UserSubscriptionVO(JSONObject subscriptionObj) {
    	   	
    	try {
    		this.pricePkgCode = subscriptionObj.getString(PRICE_PKG_CODE_KEY);
    		this.gwName = subscriptionObj.getString(PAYMENT_GW_NAME_KEY);
    		this.effectiveDate = new Date(subscriptionObj.getLong(EFFECTIVE_DATE_KEY));
    		this.nextPaymentDate = new Date(subscriptionObj.getLong(NEXT_PAYMENT_DATE_KEY));
    		this.paymentAmt = subscriptionObj.getDouble(PAYMENT_AMT_KEY);
    	} catch (JSONException e) {
    		
    	}
    }

	public String getSubscriptionRemainingInDays() {

        int daysRemain = 0;

        if (this.nextPaymentDate != null) {
            Date today = new Date();

            // Integer division truncates toward zero. A date 36 hours ahead gives 129,600,000 /
            // 86,400,000 = 1. A date 12 hours past gives 0, and one 36 hours past gives -1.
            daysRemain = (int) ((this.nextPaymentDate.getTime() - today.getTime()) / MILLISECONDS_IN_DAY);
        }
        return String.valueOf(daysRemain);
    }

    public String getGwName() {
        return gwName;
    }

    public Date getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public Date getNextPaymentDate() {
        return nextPaymentDate;
    }

    public void setNextPaymentDate(Date nextPaymentDate) {
        this.nextPaymentDate = nextPaymentDate;
    }

    public Double getPaymentAmt() {
        return paymentAmt;
    }

    public void setPaymentAmt(Double paymentAmt) {
        this.paymentAmt = paymentAmt;
    }

    public String getPricePkgCode() {
        return pricePkgCode;
    }

    public void setPricePkgCode(String pricePkgCode) {
        this.pricePkgCode = pricePkgCode;
    }
}
