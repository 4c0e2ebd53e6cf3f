/*
 * Holds the discount type codes that BillAmountHelper.getDiscount compares; no discount is the
 * literal code "NULL".
 */
package kd.mpscmm.msbd.common.enums;

/**
 * 折扣方式
 */
public enum DiscountTypeEnum {
    /** 无 */
    NULL("NULL"),
    /** 折扣率(%) */
    DISRATE("A"),
    /** 单位折扣额 */
    UNITDIS("B"),
    /** 固定折扣额 */
    FIXEDDIS("C");

    private final String value;

    DiscountTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
