package kd.mpscmm.msbd.opvalidate.validator;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.mpscmm.msbd.common.utils.CommonUtils;

/**
 * Each entry row needs a material or a material group. A name is also required when the material
 * is disposable, or when the row has only a group.
 */
public class MaterialValidator
        extends AbstractValidator
{
    @Override
    public Set<String> preparePropertys()
    {
        Set<String> set = super.preparePropertys();
        if (CommonUtils.isNull(set)) {
            set = new HashSet<>();
        }
        set.add("materialgroup");
        set.add("material");
        set.add("materialmasterid");
        set.add("materialname");

        return set;
    }

    public void validate()
    {
        // Nothing to check when no bills are passed.
        if ((getDataEntities() == null) || (getDataEntities().length == 0)) {
            return;
        }
        for (ExtendedDataEntity dataEntity : this.dataEntities)
        {
            DynamicObject bill = dataEntity.getDataEntity();
            // Reset per bill. Once any row's type has a "materialgroup" property, it stays true
            // for the rest of that bill, so the field is only read where it exists.
            boolean hasMaterialGroup = false;

            DynamicObjectCollection entrys = bill.getDynamicObjectCollection("billentry");
            if ((entrys == null) || (entrys.size() <= 0)) {
                continue;
            }
            for (int i = 0; i < entrys.size(); i++) {
                DynamicObject entry = entrys.get(i);
                if ((!hasMaterialGroup) && (entry.getDynamicObjectType().getProperty("materialgroup") != null)) {
                    hasMaterialGroup = true;
                }
                DynamicObject material = entry.getDynamicObject("material");
                DynamicObject materialgroup = null;
                if (hasMaterialGroup) {
                    materialgroup = entry.getDynamicObject("materialgroup");
                }
                // Rows whose type has no group field are judged on material alone.
                if (CommonUtils.isNull(material) && CommonUtils.isNull(materialgroup))
                {
                    String tipMsg = String.format(
                            ResManager.loadKDString("“物料明细”第%1$s行：物料不能为空。","MaterialValidator_1", "mpscmm-msbd-opvalidate",new Object[0]),
                            i + 1);
                    addMessage(dataEntity, tipMsg, ErrorLevel.Error);

                }
                else
                {
                    DynamicObject materialmasterid = null;
                    if (material != null)
                    {
                        // The reference may be a bd_material itself, or another entity that points
                        // to its master through "masterid".
                        if ("bd_material".equals(material.getDataEntityType().getName())) {
                            materialmasterid = material;
                        }
                        else {
                            materialmasterid = material.getDynamicObject("masterid");
                        }
                        if (!CommonUtils.isNull(materialmasterid))
                        {
                            Boolean isDisposable = materialmasterid.getBoolean("isdisposable");
                            if (isDisposable)
                            {
                                String materialName = entry.getString("materialname");
                                if (StringUtils.isBlank(materialName))
                                {
                                    addMessage(dataEntity, 
                                            String.format(ResManager.loadKDString("“物料明细”第%1$s行：品类物料的物料名称不允许为空。","MaterialValidator_2", "mpscmm-msbd-opvalidate",new Object[0]),
                                            i + 1), ErrorLevel.Error);

                                    // This only ends this row. The group-only check below needs an
                                    // empty material, so it would not apply here anyway.
                                    continue;
                                }
                            }
                        }
                    }
                    // Group-only row. With material empty, materialmasterid is still null here, so
                    // that condition always holds.
                    if ((!CommonUtils.isNull(materialgroup)) && (CommonUtils.isNull(material)) && (CommonUtils.isNull(materialmasterid))) {
                        String materialName = entry.getString("materialname");
                        if (StringUtils.isBlank(materialName))
                        {
                            addMessage(dataEntity, 
                                    String.format(ResManager.loadKDString("“物料明细”第%1$s行：物料分类的物料名称不允许为空。","MaterialValidator_3", "mpscmm-msbd-opvalidate",new Object[0]),
                                    i + 1), ErrorLevel.Error);
                        }
                    }
                }
            }
        }
    }
}
