// Stand-in for VolxFastScroll: marks the field whose first letter indexes a row in the fast-scroll bar.
package com.volcaniccoder.volxfastscroll;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ValueArea {
}
