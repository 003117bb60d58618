/*
 * Holds what a download pass leaves for later: file download rules and the statements deferred
 * with exec_time after_all. Both lists are filled by the add methods and returned directly by the
 * getters, so callers share and can change them.
 */
package com.zalrevio.mobilecheckroom.logical;

import com.zalrevio.mobilecheckroom.db.MStatement;

import java.util.ArrayList;
import java.util.List;

public class CommonDataRule {
	private List<DownloadUtils.DownloadFileRule> rules = new ArrayList<DownloadUtils.DownloadFileRule>();
	private List<MStatement> lastExecStatements = new ArrayList<MStatement>();

	public List<DownloadUtils.DownloadFileRule> getRules() {
		return rules;
	}

	public void addRules(List<DownloadUtils.DownloadFileRule> rules) {
		this.rules.addAll(rules);
	}

	public void addRule(DownloadUtils.DownloadFileRule rule) {
		this.rules.add(rule);
	}

	public void addStatements(List<MStatement> result) {
		this.lastExecStatements.addAll(result);
	}

	public void addStatement(MStatement stmt) {
		this.lastExecStatements.add(stmt);
	}

	public List<MStatement> getStatements() {
		return lastExecStatements;
	}

	@Override
	public String toString() {
		return "CommonDataRule [rules=" + rules + ", lastExecStatements=" + lastExecStatements + "]";
	}

}
