/*
 * Supplies City entries through one parameterless method returning an ArrayList.
 */
package app.coverage2;

import java.util.ArrayList;

import app.coverage.City;

public interface EntryProvider {

    ArrayList<City> getEntries();
}
