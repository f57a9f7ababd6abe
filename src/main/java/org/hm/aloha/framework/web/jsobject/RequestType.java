/*
 * Method marker kept at run time so reflection can read it; its type defaults to "sy", while
 * asynJs is marked "asy".
 */
package org.hm.aloha.framework.web.jsobject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface RequestType {
    String type() default "sy";
}
