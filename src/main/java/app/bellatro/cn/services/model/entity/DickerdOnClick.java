/*
 * Declares an empty class with no fields or methods.
 */
package app.bellatro.cn.services.model.entity;

public class DickerdOnClick {
}
