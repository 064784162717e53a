/*
 * Returns operator networks selected by NetworkQueryParams; implementations decide how the
 * parameters filter the list.
 */
package app.coverage2;

import java.util.ArrayList;

import app.coverage.NetworkQueryParams;

import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork;

public interface NetworkProvider {

    ArrayList<OperatorNetwork> getNetworks(NetworkQueryParams params);

}
