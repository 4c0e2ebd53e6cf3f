/*
 * 平台替身：金蝶云苍穹 AbstractValidator 的替身，按本项目的调用编写。
 * 保存平台交给校验器的单据、校验配置、操作标识与操作选项，并记录校验信息供调用方读取。
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

/**
 * 操作校验器基类
 */
public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities;

    private Map<String, Object> validation;

    private String operateKey;

    private OperateOption option;

    private final List<Message> messages = new ArrayList<>();

    public Set<String> preparePropertys() {
        return new HashSet<>();
    }

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public Map<String, Object> getValidation() {
        return validation;
    }

    public void setValidation(Map<String, Object> validation) {
        this.validation = validation;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
        messages.add(new Message(dataEntity, message, level));
    }

    public List<Message> getMessages() {
        return messages;
    }

    /**
     * 一条校验信息：单据、文本与级别
     */
    public static class Message {

        public final ExtendedDataEntity dataEntity;

        public final String text;

        public final ErrorLevel level;

        Message(ExtendedDataEntity dataEntity, String text, ErrorLevel level) {
            this.dataEntity = dataEntity;
            this.text = text;
            this.level = level;
        }
    }
}
