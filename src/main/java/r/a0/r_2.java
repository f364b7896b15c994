/*
 * Declares a parameter annotation, readable by reflection at runtime, that requires a string value
 * and has encoded default to false.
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
public @interface r_2
{
    String value();
    boolean encoded() default false;
}
