/*
 * Defines a parameter annotation, kept at runtime, whose value defaults to an empty string and
 * whose encoding defaults to "binary".
 */
package r.a0;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Part {
    String value() default "";
    String encoding() default "binary";
}
