// Stand-in of the host platform's API: not part of the product.
package kd.bos.entity.property;

/** A record's creation date, which the host fills when the new record is first saved. */
public class CreateDateProp extends DateTimeProp {
}
