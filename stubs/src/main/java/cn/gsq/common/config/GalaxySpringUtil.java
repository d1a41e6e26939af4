/* Stand-in of the big-data platform (not the real platform): written only from how this project calls it. */
package cn.gsq.common.config;

import org.springframework.context.ApplicationEventPublisher;

/** Publishes application events through the Spring context of the loaded version. */
public class GalaxySpringUtil {

    private static ApplicationEventPublisher publisher;

    private GalaxySpringUtil() {
    }

    public static void setPublisher(ApplicationEventPublisher publisher) {
        GalaxySpringUtil.publisher = publisher;
    }

    public static void publishEvent(Object event) {
        publisher.publishEvent(event);
    }
}
