/* Stand-in of the big-data platform (not the real platform): written only from how this project calls it. */
package cn.gsq.sdp.core.annotation;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ProcessHandler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Process {
    Class<? extends AbstractServe> master();
    ProcessHandler handler();
    Group[] groups();
    String mark();
    String home();
    String start();
    String stop();
    String description();
    int order();
    int min() default 1;
    int max() default -1;
    boolean dynamic() default false;
    Class<? extends AbstractProcess>[] depends() default {};
    Class<? extends AbstractProcess>[] companions() default {};
    Class<? extends AbstractProcess>[] excludes() default {};
}
