package app.core.service;

/**
 * An app-wide helper service; ServiceHolder holds the one shared instance.
 */
public interface Service {
}
