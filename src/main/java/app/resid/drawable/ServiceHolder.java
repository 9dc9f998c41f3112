/*
 * Holds one shared Service, a DefaultService created when this class initializes.
 */
package app.resid.drawable;

public final class ServiceHolder{
    public static final app.core.service.Service helper = new app.core.service.DefaultService();
}
