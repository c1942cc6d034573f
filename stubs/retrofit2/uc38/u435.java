// Stand-in for Retrofit (the surface com.g.is uses, with its obfuscated names); the HTTP work is done by OkHttp: the POST annotation, its path in element స.
package retrofit2.uc38;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface u435 {
    String స();
}
