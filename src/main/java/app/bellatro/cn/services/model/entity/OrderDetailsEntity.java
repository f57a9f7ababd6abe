/*
 * Declares an empty serializable class with no fields.
 */
package app.bellatro.cn.services.model.entity;

import java.io.Serializable;

public class OrderDetailsEntity implements Serializable {
}
