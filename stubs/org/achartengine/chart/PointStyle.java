// Stand-in for achartengine's PointStyle (no registry serves the library): point marker shapes the app names.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE, TRIANGLE
}
