// Stand-in for Retrofit (the surface com.g.is uses, with its obfuscated names); the HTTP work is done by OkHttp: marks the parameter sent as the request body.
package retrofit2.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Body {
}
