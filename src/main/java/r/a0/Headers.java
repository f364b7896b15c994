/*
 * Defines a method annotation carrying an array of strings, kept at runtime so reflection can read
 * it on the method.
 */
package r.a0;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Headers {
  String[] value();
}
