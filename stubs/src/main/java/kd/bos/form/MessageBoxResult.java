// Stand-in of the host platform's API: not part of the product.
package kd.bos.form;

// The answers a user can give to the options of MessageBoxOptions.
public enum MessageBoxResult {
    OK,
    Cancel,
    Yes,
    No
}
