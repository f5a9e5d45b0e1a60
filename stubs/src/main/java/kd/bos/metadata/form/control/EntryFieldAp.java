// Stand-in of the host platform's API: not part of the product.
package kd.bos.metadata.form.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.commonfield.Field;

/**
 * A grid column of designer metadata; the stand-in keeps only what the code reads back.
 */
public class EntryFieldAp {
    private String key;
    private LocaleString name;
    private LocaleString width;
    private String lock;
    private Field field;

    public void setId(String id) {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public LocaleString getWidth() {
        return width;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    public void setFireUpdEvt(boolean fireUpdEvt) {
    }

    public void setFreeze(boolean freeze) {
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public void setQuickAddNew(boolean quickAddNew) {
    }

    public void setFieldTextAlign(String fieldTextAlign) {
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }
}
