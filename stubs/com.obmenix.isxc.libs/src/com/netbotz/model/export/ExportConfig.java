/*
 * Stand-in for the server library's ExportConfig (an export configuration): the
 * settings plug-in only holds it, so it has no members here.
 */
package com.netbotz.model.export;

public class ExportConfig {
}
