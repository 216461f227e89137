// Stand-in for the Baidu SDK class MKPlanNode, written from its callers in this project.
package com.baidu.mapapi;

/**
 * A route plan's start or end. The project only declares fields of this type.
 */
public class MKPlanNode {
}
