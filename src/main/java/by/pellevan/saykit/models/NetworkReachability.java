/*
 * Three reachability states: none, a carrier data network, or a local area network.
 */
package by.pellevan.saykit.models;

public enum NetworkReachability {
    NotReachable,
    ReachableViaCarrierDataNetwork,
    ReachableViaLocalAreaNetwork,
}
