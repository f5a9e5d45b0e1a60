// Stand-in of the host platform's API: not part of the product.
package kd.bos.log.api;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

/**
 * An operation log record whose name and description come from multi-language texts.
 */
public class OpLogAppInfo extends AppLogInfo {
    private static final long serialVersionUID = 1L;

    /**
     * The description text, formatted with the params.
     */
    public void setOpDesc(MultiLangEnumBridge desc, String... params) {
        String text = desc.getDescription();
        setOpDescription(params == null || params.length == 0 ? text : String.format(text, (Object[]) params));
    }

    public void setOpName(String opKey, MultiLangEnumBridge name) {
        setOpName(name.getDescription());
    }

    /** The log table keeps no modify-content tag. */
    public void setModifyContentTag(String modifyContentTag) {
    }
}
