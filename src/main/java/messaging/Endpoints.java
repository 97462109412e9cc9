/*
 * Builds host names and signaling URLs from a configuration string in which the part before the
 * first underscore names a region.
 */
package messaging;

public final class Endpoints {

    public static int counter = 0;

    /**
     * Signaling urls and EC2 hosts
     */
    public static final class Hosts {

        /**
         * For "us-east-1_prod" this gives ec2.us-east-1.amazonaws.com; without an underscore the
         * region segment is left empty.
         */
        public static String ec2Host(final String cfg) {
            if(cfg != null && cfg.contains("_")){
                final String[] split = cfg.split("_");
                return String.format("ec2.%s.amazonaws.com", split[0]);
            }else{
                return String.format("ec2.%s.amazonaws.com", "");
            }
        }

        public static String signalUrl(final String cfg) {
            if(cfg != null && cfg.contains("_")){
                final String[] split = cfg.split("_");
                return com.teltavio.lollipop.config.AppConfig.url(String.format("https://signalelb%s.signal-host.example:3000", "-" + split[0]));
            }
            return com.teltavio.lollipop.config.AppConfig.url(String.format("https://signalelb%s.signal-host.example:3000", ""));
        }
    }

}
