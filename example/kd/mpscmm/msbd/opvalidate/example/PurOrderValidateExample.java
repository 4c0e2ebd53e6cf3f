/*
 * Runs the purchase order validators against one in-memory purchase order and prints each
 * validator's messages. saveBaseData stores the records the bill points at, then sets the current
 * user, an org permission and an app parameter. newPurOrder builds the header and two entry rows
 * by ref lookups into that saved data, so it must run after saveBaseData. main breaks one row's
 * tax rate and passes the same bill through each validator via validate, which wires the bill, an
 * operate key and a validation map into the validator and returns the message texts.
 */
package kd.mpscmm.msbd.opvalidate.example;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.mpscmm.msbd.opvalidate.validator.BillAmountValidator;
import kd.mpscmm.msbd.opvalidate.validator.BillCoreInfoValidator;
import kd.mpscmm.msbd.opvalidate.validator.BillQuantityValidator;
import kd.mpscmm.msbd.opvalidate.validator.BizStatusValidator;
import kd.mpscmm.msbd.opvalidate.validator.BizTypeValidator;
import kd.mpscmm.msbd.opvalidate.validator.ConfiguredCodeValidator;
import kd.mpscmm.msbd.opvalidate.validator.DiscountValidator;
import kd.mpscmm.msbd.opvalidate.validator.IsPresentValidator;
import kd.mpscmm.msbd.opvalidate.validator.MaterialValidator;
import kd.mpscmm.msbd.opvalidate.validator.TaxRateValidator;

/**
 * 示例：做平台的那部分。保存采购订单引用的基础资料，构造两行物料明细的采购订单，
 * 像提交操作那样按校验配置运行十个校验器，打印每个校验器的校验信息。
 */
public class PurOrderValidateExample {

    /** 金额校验的客户化参数 */
    public static final String AMOUNT_PARAMETER = "{\"orgfunction\":\"pur\",\"ischeckpriceerror\":\"true\","
            + "\"ischeckhastaxerror\":\"true\",\"ischeckcurrencyerror\":\"true\",\"ischecktotalerror\":\"true\","
            + "\"ischeckamountdirection\":\"true\"}";

    /** 数量校验的客户化参数 */
    public static final String QUANTITY_PARAMETER = "{\"ischeckqtynull\":\"true\",\"ischeckbaseunitnull\":\"true\","
            + "\"ischeckbaseuniterror\":\"true\",\"ischeckbaseqtyerror\":\"true\",\"ischeckauxuniterror\":\"true\","
            + "\"ischeckauxqtyerror\":\"true\"}";

    /**
     * Order matters: the base data is saved before newPurOrder because ref resolves every header
     * and row reference by primary key.
     */
    public static void main(String[] args) {
        saveBaseData();
        DynamicObject bill = newPurOrder();
        // 第2行的“税率%”与税率资料不一致
        bill.getDynamicObjectCollection("billentry").get(1).set("taxrate", new BigDecimal("10"));
        // A LinkedHashMap keeps insertion order, so validators run and print in the order listed;
        // a null value means no custom parameter.
        Map<AbstractValidator, String> validators = new LinkedHashMap<>();
        validators.put(new BillAmountValidator(), AMOUNT_PARAMETER);
        validators.put(new BillCoreInfoValidator(), "{\"orgfunction\":\"pur\"}");
        validators.put(new BillQuantityValidator(), QUANTITY_PARAMETER);
        validators.put(new BizStatusValidator(), null);
        validators.put(new BizTypeValidator(), null);
        validators.put(new ConfiguredCodeValidator(), "{\"ischeckmustinput\":\"true\"}");
        validators.put(new DiscountValidator(), null);
        validators.put(new IsPresentValidator(), null);
        validators.put(new MaterialValidator(), null);
        validators.put(new TaxRateValidator(), null);
        // Every validator gets the same bill and the operate key "submit"; each message prints
        // indented under the validator's simple class name.
        validators.forEach((validator, customparameter) -> {
            System.out.println(validator.getClass().getSimpleName() + ":");
            validate(validator, "submit", customparameter, bill).forEach(message -> System.out.println("  " + message));
        });
    }

    /**
     * 按操作的校验配置运行校验器，返回其校验信息
     */
    public static List<String> validate(AbstractValidator validator, String operateKey, String customparameter,
            DynamicObject bill) {
        // The validation map carries only the custom parameter, under "customparameter", and a new
        // OperateOption is passed with it.
        Map<String, Object> validation = new HashMap<>();
        validation.put("customparameter", customparameter);
        return validate(validator, operateKey, validation, new OperateOption(), bill);
    }

    /**
     * Configures the validator as an operation would: the bill as the only data entity, then the
     * validation map, operate key and option, then preparePropertys and validate in that order. It
     * returns only the text of each message, in the order getMessages lists them.
     */
    public static List<String> validate(AbstractValidator validator, String operateKey, Map<String, Object> validation,
            OperateOption option, DynamicObject bill) {
        validator.setDataEntities(new ExtendedDataEntity[] { new ExtendedDataEntity(bill) });
        validator.setValidation(validation);
        validator.setOperateKey(operateKey);
        validator.setOption(option);
        validator.preparePropertys();
        validator.validate();
        return validator.getMessages().stream().map(message -> message.text).collect(Collectors.toList());
    }

    /**
     * 保存基础资料，并设定当前用户、组织权限和系统参数
     */
    public static void saveBaseData() {
        // These ids are the primary keys that newPurOrder and the helpers look up: org 100, user
        // 10, currencies 1 and 2, unit 800, line type 600, business type 500 and bill type
        // parameter 400.
        DynamicObject org = object("bos_org", "id", 100L, "number", "1000", "fispurchase", true);
        DynamicObject user = object("bos_user", "id", 10L, "number", "user01");
        DynamicObject cny = object("bd_currency", "id", 1L, "number", "CNY", "name", "人民币", "amtprecision", 2);
        DynamicObject usd = object("bd_currency", "id", 2L, "number", "USD", "name", "美元", "amtprecision", 2);
        DynamicObject exRateTable = object("bd_exratetable", "id", 1L, "number", "ERT-01");
        DynamicObject pcs = object("bd_measureunits", "id", 800L, "number", "Pcs", "precision", 0);
        DynamicObject attribute = object("bd_serviceattribute", "id", 900L, "number", "1001");
        DynamicObject lineType = object("bd_linetype", "id", 600L, "number", "010", "serviceattribute", attribute,
                "controlcriterion", "0");
        DynamicObject material = object("bd_material", "id", 700L, "number", "M-001", "name", "螺丝", "baseunit", pcs,
                "isdisposable", false, "configproperties", "1");
        DynamicObject bizType = object("bd_biztype", "id", 500L, "number", "110");
        DynamicObject billTypeParam = object("pm_billtypeparameter", "id", 400L);
        // Each call adds one row to a multi-select field, linking material to service attribute
        // 900, business type 500 to line type 600, and bill type parameter 400 to business type
        // 500; BizTypeHelper reads the last two.
        addBaseDataRow(material, "serviceattribute", 900L);
        addBaseDataRow(bizType, "linetypes", 600L);
        addBaseDataRow(billTypeParam, "biztypes", 500L);
        // All records are saved in one call. They include department 101 under org 100, which
        // OrgHelper.checkDepartment walks to, and the entity object that links pm_purorderbill to
        // app pm. They also hold purchase group CGZ-01, with user 10 as a valid operator, and CNY
        // as the base currency with table ERT-01. The rest are a direct USD to CNY rate of 7.1, a
        // 13% tax rate, and 1 Box = 12 / 1 Pcs for material 700.
        SaveServiceHelper.save(new DynamicObject[] { org, user, cny, usd, exRateTable, pcs, attribute, lineType,
                material, bizType, billTypeParam,
                object("bos_org", "id", 101L, "number", "1000-01", "parent", org),
                object("bos_entityobject", "id", "pm_purorderbill", "bizappid",
                        object("bos_devportal_bizapp", "id", "pm"), "dentityid", "pm_purorderbill"),
                object("bd_operatorgroup", "id", 200L, "number", "CGZ-01", "operatorgrouptype", "CGZ", "org", org),
                object("bd_operator", "id", 300L, "operatornumber", "CGY-01", "operatorgrpid", 200L,
                        "operatorid", user, "invalid", false),
                object("bd_accountingsysbase", "id", 1L, "baseacctorg", org, "basecurrency", cny,
                        "exratetable", exRateTable),
                object("bd_exrate", "id", 1L, "exratetable", exRateTable, "orgcur", usd, "cur", cny,
                        "excval", new BigDecimal("7.1"), "exchangetype", "1",
                        "effectdate", Date.valueOf("2026-01-01"), "expirydate", Date.valueOf("2026-12-31")),
                object("bd_taxrate", "id", 1L, "number", "V13", "taxrate", new BigDecimal("13"),
                        "activedate", Date.valueOf("2020-01-01")),
                object("bd_measureunits", "id", 801L, "number", "Box", "precision", 0),
                object("bd_multimeasureunit", "id", 1L, "materialid", 700L, "measureunitid", 801L, "desmuid", 800L,
                        "numerator", new BigDecimal("12"), "denominator", BigDecimal.ONE),
                object("bd_materialpurchaseinfo", "id", 710L, "masterid", material),
                object("bos_billtype", "id", 400L, "number", "PO-STD", "billformid", "pm_purorderbill") });
        // User 10 is the user behind operator 300. The grant uses the same user, view type "02",
        // app pm and entity as OrgHelper.checkHasPermissionOrg passes to getAllPermOrgs.
        UserServiceHelper.setCurrentUserId(10L);
        PermissionServiceHelper.grant(10L, "02", "pm", "pm_purorderbill", 100L);
        SystemParamServiceHelper.setAppParameter("pm", "02", 100L, "foperatorgroupisolate", false);
    }

    /**
     * 新建一张正确的采购订单：含税，以美元结算，两行物料明细（10个，2箱每箱12个打九折）
     */
    public static DynamicObject newPurOrder() {
        // Currency 1 (CNY) and settlement currency 2 (USD) use direct rate 7.1, as saved in
        // bd_exrate, and istax true makes amounts follow the tax-inclusive price. The totals are
        // the row sums: 1000.00 + 2160.00 = 3160.00, 130.00 + 280.80 = 410.80, and 1130.00 +
        // 2440.80 = 3570.80.
        DynamicObject bill = object("pm_purorderbill", "id", 1001L, "billno", "CGDD-0001", "billstatus", "B",
                "cancelstatus", "A", "closestatus", "A", "changestatus", "A", "org", ref(100L, "bos_org"),
                "dept", ref(101L, "bos_org"), "operatorgroup", ref(200L, "bd_operatorgroup"),
                "operator", ref(300L, "bd_operator"), "currency", ref(1L, "bd_currency"),
                "settlecurrency", ref(2L, "bd_currency"), "exratetable", ref(1L, "bd_exratetable"),
                "exchangerate", new BigDecimal("7.1"), "exchangetype", "1", "exratedate", Date.valueOf("2026-12-01"),
                "biztime", Date.valueOf("2026-12-01"), "istax", true, "billtype", ref(400L, "bos_billtype"),
                "biztype", ref(500L, "bd_biztype"), "totalamount", new BigDecimal("3160.00"),
                "totaltaxamount", new BigDecimal("410.80"), "totalallamount", new BigDecimal("3570.80"));
        // Row 1 is 10 Pcs at 113 with tax and no discount: 10 × 113 = 1130.00, tax 1130.00 × 13 /
        // 113 = 130.00, amount 1000.00. Times 7.1 these become 8023.00, 923.00 and 7100.00.
        DynamicObject row1 = object("billentry", "id", 1L, "unit", ref(800L, "bd_measureunits"),
                "qty", new BigDecimal("10"), "baseqty", new BigDecimal("10"), "priceandtax", new BigDecimal("113"),
                "price", new BigDecimal("100"), "discounttype", "NULL", "discountrate", BigDecimal.ZERO,
                "discountamount", BigDecimal.ZERO, "amountandtax", new BigDecimal("1130.00"),
                "taxamount", new BigDecimal("130.00"), "amount", new BigDecimal("1000.00"),
                "curamountandtax", new BigDecimal("8023.00"), "curtaxamount", new BigDecimal("923.00"),
                "curamount", new BigDecimal("7100.00"));
        // Row 2 is 2 Box at 1356 with a 10% rate discount. Base qty = 2 × 12 / 1 = 24 Pcs,
        // discount = 2 × 1356 × 10 / 100 = 271.20, total = 2712 − 271.20 = 2440.80. Tax = 2440.80
        // × 13 / 113 = 280.80, amount = 2160.00, price = 1356 / 1.13 = 1200. Times 7.1 these give
        // 17329.68, 1993.68 and 15336.00.
        DynamicObject row2 = object("billentry", "id", 2L, "unit", ref(801L, "bd_measureunits"),
                "qty", new BigDecimal("2"), "baseqty", new BigDecimal("24"), "priceandtax", new BigDecimal("1356"),
                "price", new BigDecimal("1200"), "discounttype", "A", "discountrate", new BigDecimal("10"),
                "discountamount", new BigDecimal("271.20"), "amountandtax", new BigDecimal("2440.80"),
                "taxamount", new BigDecimal("280.80"), "amount", new BigDecimal("2160.00"),
                "curamountandtax", new BigDecimal("17329.68"), "curtaxamount", new BigDecimal("1993.68"),
                "curamount", new BigDecimal("15336.00"));
        // Both rows get line type 600, purchase info 710 (whose master is material 700), base unit
        // Pcs and the 13% tax rate. They also get ispresent false and row close and terminate
        // status "A".
        for (DynamicObject row : new DynamicObject[] { row1, row2 }) {
            row.set("linetype", ref(600L, "bd_linetype"));
            row.set("material", ref(710L, "bd_materialpurchaseinfo"));
            row.set("baseunit", ref(800L, "bd_measureunits"));
            row.set("taxrateid", ref(1L, "bd_taxrate"));
            row.set("taxrate", new BigDecimal("13"));
            row.set("ispresent", false);
            row.set("rowclosestatus", "A");
            row.set("rowterminatestatus", "A");
            // Rows are appended in order, so row 2 sits at index 1, the row that main edits.
            bill.getDynamicObjectCollection("billentry").add(row);
        }
        return bill;
    }

    /**
     * 新建实体数据包，按“属性, 值”成对赋值
     */
    public static DynamicObject object(String entityName, Object... propertyValues) {
        // Arguments alternate key and value; an odd count makes propertyValues[i + 1] throw
        // ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entityName);
        for (int i = 0; i < propertyValues.length; i += 2) {
            obj.set((String) propertyValues[i], propertyValues[i + 1]);
        }
        return obj;
    }

    /**
     * 多选基础资料字段加一行
     */
    public static void addBaseDataRow(DynamicObject obj, String key, Long baseDataId) {
        // The field key doubles as the entity name of the new row, and the id goes into
        // fbasedataid_id, which BizTypeHelper.containsBaseData compares.
        obj.getDynamicObjectCollection(key).add(object(key, "fbasedataid_id", baseDataId));
    }

    /**
     * Loads a record by primary key through the cache, so the record must already have been stored
     * by saveBaseData.
     */
    public static DynamicObject ref(Object pk, String entityName) {
        return BusinessDataServiceHelper.loadSingleFromCache(pk, entityName);
    }
}
