/* Stand-in of the big-data platform (not the real platform): written only from how this project calls it. */
package cn.gsq.sdp.core.annotation;

import cn.gsq.sdp.core.AbstractServe;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Config {
    Class<? extends AbstractServe> master();
    /** "xml", "cfg" (key/value maps) or "text" (the whole file under the key "content"). */
    String type();
    String path();
    String description();
    int order();
    boolean show() default true;
    String[] branches() default {"default"};
}
