/* Stand-in of the big-data platform (not the real platform): written only from how this project calls it. */
package cn.gsq.sdp.core.annotation;

import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Serve {
    String version();
    ClassifyHandler type();
    ServeHandler handler();
    String[] labels();
    String description();
    int order();
    String pkg() default "";
    Class<? extends AbstractServe>[] depends() default {};
    /** "SERVE:configName:branch:targetDir/": copies another serve's config branch to this serve's hosts. */
    String[] appends() default {};
    boolean all() default false;
}
