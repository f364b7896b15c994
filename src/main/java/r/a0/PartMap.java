/*
 * Defines a parameter annotation, readable through reflection at runtime, whose only element,
 * encoding, defaults to "binary".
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
public @interface PartMap {
    String encoding() default "binary";
}
