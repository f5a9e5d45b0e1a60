// Stand-in of the host platform's API: not part of the product.
package kd.bos.form.field;

public class OrgEdit extends BasedataEdit {
}
