package com.video.tubeplayerorg.extractor;

/**
 * The streaming services the app can search; a service's id is its index here.
 */
public class TubeMate {

    /**
     * Array order fixes the ids: "Youtube" is id 0. Renaming it makes getIdOfService("Youtube")
     * return -1.
     */
    private static final StreamingService[] services = {new StreamingService("Youtube")};

    public static StreamingService[] getServices() {
        return services;
    }

    public static StreamingService getService(int serviceId) {
        // Any id outside 0 to length-1, including -1, throws ArrayIndexOutOfBoundsException.
        return services[serviceId];
    }

    /**
     * Returns -1 when no service has that name.
     */
    public static int getIdOfService(String serviceName) {
        for (int i = 0; i < services.length; i++) {
            // Exact, case-sensitive match.
            if (services[i].getServiceName().equals(serviceName)) {
                return i;
            }
        }
        return -1;
    }
}
