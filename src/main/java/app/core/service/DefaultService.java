package app.core.service;

/**
 * The service the app uses unless another is given.
 */
public class DefaultService implements Service {
}
