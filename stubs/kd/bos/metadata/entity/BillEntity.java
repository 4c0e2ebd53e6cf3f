/*
 * 平台替身：金蝶云苍穹 BillEntity 的替身，按本项目的调用编写。
 */
package kd.bos.metadata.entity;

/**
 * 单据根实体
 */
public class BillEntity {

    private final String billTypePara;

    public BillEntity(String billTypePara) {
        this.billTypePara = billTypePara;
    }

    /**
     * 单据类型参数表单标识
     */
    public String getBillTypePara() {
        return billTypePara;
    }
}
