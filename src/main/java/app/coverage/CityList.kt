/*
 * Wraps a list of City values in one holder.
 */
package app.coverage

class CityList(val cityList: List<City>)
