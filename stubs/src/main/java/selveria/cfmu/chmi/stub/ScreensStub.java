/*
 * Stand-in for the CHMI screens (not available here): the CIAM application, edition, query, creation, repetitives,
 * UUP time, monitor and AUP group screens the tasks report to.
 */
package selveria.cfmu.chmi.stub;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import selveria.cfmu.airspace.iem.RouteHeader;
import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.airspace.iem.fua.AupHeader;
import selveria.cfmu.chmi.access.CiamAccessManager;
import selveria.cfmu.chmi.ciam.enumeration.FuaServiceContext;
import selveria.cfmu.chmi.ciam.model.AirspaceStatusMonitorResult;
import selveria.cfmu.chmi.ciam.model.AupQueryResult;
import selveria.cfmu.chmi.ciam.model.ChmiMergedCdrAllocation;
import selveria.cfmu.chmi.ciam.model.CiamResult;
import selveria.cfmu.chmi.ciam.model.ImportReport;
import selveria.cfmu.chmi.ciam.model.ManualRouteSelection;
import selveria.cfmu.chmi.ciam.model.QueryByUnitModel;
import selveria.cfmu.chmi.ciam.model.RepetitiveContainer;
import selveria.cfmu.chmi.controller.CiamApplicationControllerStub;
import selveria.cfmu.chmi.controller.ciam.ASMonitorQueryControllerStub;
import selveria.cfmu.chmi.controller.ciam.AupCreationControllerStub;
import selveria.cfmu.chmi.controller.ciam.AupEditionControllerStub;
import selveria.cfmu.chmi.controller.ciam.AupQueryControllerStub;
import selveria.cfmu.chmi.controller.ciam.CiamEditionControllerStub;
import selveria.cfmu.chmi.controller.ciam.CiamQueryControllerStub;
import selveria.cfmu.chmi.controller.ciam.NextUupTimeControllerStub;
import selveria.cfmu.chmi.controller.ciam.PublishUupTimeControllerStub;
import selveria.cfmu.chmi.controller.ciam.RepEditionControllerStub;
import selveria.cfmu.chmi.controller.ciam.RouteSelectionControllerStub;
import selveria.cfmu.chmi.controller.ciam.UsePlanComparisonControllerStub;
import selveria.cfmu.chmi.controller.ciam.WarningErrorListControllerStub;
import selveria.cfmu.chmi.controller.ciam.simulations.AupGroupQueryControllerStub;
import selveria.cfmu.chmi.controller.ciam.simulations.CreateAupGroupControllerStub;
import selveria.cfmu.chmi.model.IProcedureStatusListener;
import selveria.cfmu.chmi.model.MessageLevel;
import selveria.cfmu.chmi.model.ProcedureStatus;
import selveria.cfmu.chmi.model.PromptChoices;
import selveria.cfmu.chmi.model.PromptOptions;
import selveria.cfmu.chmi.model.map.MapMonitor;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.ciam.FuaRestriction;
import selveria.cfmu.cua.domain.ciam.ManageableRoutes;
import selveria.cfmu.cua.domain.ciam.RepetitiveCdrAllocation;
import selveria.cfmu.cua.domain.ciam.RepetitiveRsaAllocation;
import selveria.cfmu.cua.domain.ciam.RepetitiveStatement;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;
import selveria.cfmu.cua.domain.env.common.ValidationReport;

/**
 * All the CIAM screens in one: keeps, in order, every call a task makes with what it was handed, and answers the
 * prompts from answers queued beforehand with {@link #answer(Object...)}. With none queued it answers as a user who
 * cancels: null for dialogs and file choices, {@link PromptChoices#NO} for messages, -1 for option prompts.
 */
public class ScreensStub implements CiamApplicationControllerStub, CiamEditionControllerStub,
        AupEditionControllerStub, AupCreationControllerStub, AupQueryControllerStub,
        CiamQueryControllerStub<CiamResult>, ASMonitorQueryControllerStub, RepEditionControllerStub,
        RouteSelectionControllerStub, UsePlanComparisonControllerStub, WarningErrorListControllerStub,
        NextUupTimeControllerStub, PublishUupTimeControllerStub, AupGroupQueryControllerStub,
        CreateAupGroupControllerStub {

    /** Queued answer meaning "the user confirms the dialog without change": the dialog returns what it was given. */
    public static final Object ACCEPT = new Object();

    /** One call a task made: the method name and the arguments, in order. */
    public static final class Call {
        public final String name;
        public final List<Object> args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = Arrays.asList(args);
        }

        @Override
        public String toString() {
            return name + args;
        }
    }

    /** Every call received, in order. */
    public final List<Call> calls = new ArrayList<>();

    private final LinkedList<Object> answers = new LinkedList<>();

    /** Queues answers for the next prompts, in order (null is an answer: the user cancels). */
    public void answer(Object... queued) {
        answers.addAll(Arrays.asList(queued));
    }

    /** @return the arguments of the last call of that name, null when there was none */
    public List<Object> last(String name) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).name.equals(name)) {
                return calls.get(i).args;
            }
        }
        return null;
    }

    private void record(String name, Object... args) {
        calls.add(new Call(name, args));
    }

    /** Records a prompt and returns the next queued answer; ACCEPT returns {@code given}, none returns {@code cancel}. */
    @SuppressWarnings("unchecked")
    private <T> T prompt(T cancel, T given, String name, Object... args) {
        record(name, args);
        if (answers.isEmpty()) {
            return cancel;
        }
        Object answer = answers.removeFirst();
        return (T) (answer == ACCEPT ? given : answer);
    }

    // ControllerStub

    @Override
    public PromptChoices notifyMessage(MessageLevel level, String title, String header, String message,
            PromptOptions options) {
        return prompt(PromptChoices.NO, PromptChoices.OK, "notifyMessage", level, title, header, message, options);
    }

    @Override
    public void displayMessage(String message) {
        record("displayMessage", message);
    }

    // CiamApplicationControllerStub

    @Override
    public void setAccessManager(UsageContext context, CiamAccessManager accessManager) {
        record("setAccessManager", context, accessManager);
    }

    @Override
    public void notifyStartProcedureStatus(ProcedureStatus status) {
        record("notifyStartProcedureStatus", status);
    }

    // CiamEditionControllerStub

    @Override
    public UnitHeader promptForImpersonification(UsageContext context, List<UnitHeader> amcs, boolean selectable,
            AupGroup aupGroup) {
        return prompt(null, amcs.isEmpty() ? null : amcs.get(0), "promptForImpersonification", context, amcs,
                selectable, aupGroup);
    }

    @Override
    public void launchAupQuery(QueryByUnitModel query, AupGroup aupGroup) {
        record("launchAupQuery", query, aupGroup);
    }

    @Override
    public void launchASMonitor(QueryByUnitModel query, AupGroup aupGroup) {
        record("launchASMonitor", query, aupGroup);
    }

    @Override
    public void launchAupCreation(UnitHeader amc, AupGroup aupGroup) {
        record("launchAupCreation", amc, aupGroup);
    }

    @Override
    public void launchAupEdition(UsageContext context, EditableAup aup, boolean readOnly, boolean isFmp,
            String requesterId, AupGroup aupGroup) {
        record("launchAupEdition", context, aup, readOnly, isFmp, requesterId, aupGroup);
    }

    @Override
    public void launchViewAndPlot(UsageContext context, List<EditableAup> aups, boolean readOnly, boolean isFmp,
            String requesterId, AupGroup aupGroup) {
        record("launchViewAndPlot", context, aups, readOnly, isFmp, requesterId, aupGroup);
    }

    @Override
    public void launchRepetitiveEdition(UsageContext context, RepetitiveContainer container,
            List<RepetitiveStatement> toAdd, boolean modified, AupGroup aupGroup) {
        record("launchRepetitiveEdition", context, container, toAdd, modified, aupGroup);
    }

    @Override
    public void addToRepetitives(UsageContext context, UnitHeader amc, List<RepetitiveStatement> statements,
            AupGroup aupGroup) {
        record("addToRepetitives", context, amc, statements, aupGroup);
    }

    @Override
    public void compareUsePlans(EditableAup aup1, EditableAup aup2, List<CdrAllocation> cdrs1,
            List<CdrAllocation> cdrs2) {
        record("compareUsePlans", aup1, aup2, cdrs1, cdrs2);
    }

    @Override
    public void displayResult(List<AupGroup> aupGroups) {
        record("displayResult", aupGroups);
    }

    @Override
    public void refreshAupGroupListController(List<AupGroup> aupGroups) {
        record("refreshAupGroupListController", aupGroups);
    }

    @Override
    public void launchRefreshAupGroupListController() {
        record("launchRefreshAupGroupListController");
    }

    @Override
    public RsaAllocation selectRsa(UsageContext context, List<RsaAllocation> rsas, boolean repetitive,
            AupGroup aupGroup) {
        return prompt(null, rsas.isEmpty() ? null : rsas.get(0), "selectRsa", context, rsas, repetitive, aupGroup);
    }

    @Override
    public ManualRouteSelection selectRoute(UsageContext context, UnitHeader amc, Period period,
            ManageableRoutes routes, DateTime lastUpdate, FuaServiceContext serviceContext, AupGroup aupGroup) {
        return prompt(null, null, "selectRoute", context, amc, period, routes, lastUpdate, serviceContext, aupGroup);
    }

    @Override
    public CdrAllocation selectCdr(UsageContext context, RouteHeader route, boolean openable,
            List<CdrAllocation> portions, boolean multiSelect, AupGroup aupGroup) {
        return prompt(null, portions.isEmpty() ? null : portions.get(0), "selectCdr", context, route, openable,
                portions, multiSelect, aupGroup);
    }

    @Override
    public List<RsaAllocation> editRsa(List<RsaAllocation> rsas, boolean existing, List<Period> periodSlices,
            DateTime aupDayStart) {
        return prompt(null, rsas, "editRsa", rsas, existing, periodSlices, aupDayStart);
    }

    @Override
    public CdrAllocation editCdr(CdrAllocation cdr, boolean existing, List<Period> periodSlices,
            DateTime aupDayStart) {
        return prompt(null, cdr, "editCdr", cdr, existing, periodSlices, aupDayStart);
    }

    @Override
    public List<FuaRestriction> editFuaRestrictions(List<FuaRestriction> restrictions, boolean existing) {
        return prompt(null, restrictions, "editFuaRestrictions", restrictions, existing);
    }

    @Override
    public RepetitiveRsaAllocation editRepetitiveRsa(RepetitiveRsaAllocation rsa, boolean existing) {
        return prompt(null, rsa, "editRepetitiveRsa", rsa, existing);
    }

    @Override
    public RepetitiveCdrAllocation editRepetitiveCdr(RepetitiveCdrAllocation cdr, boolean existing) {
        return prompt(null, cdr, "editRepetitiveCdr", cdr, existing);
    }

    // AupEditionControllerStub, RepEditionControllerStub

    @Override
    public void editionPerformed() {
        record("editionPerformed");
    }

    @Override
    public void displayAup(EditableAup aup, boolean readOnly) {
        record("displayAup", aup, readOnly);
    }

    @Override
    public void displayMergeResult(List<ChmiMergedCdrAllocation> mergeResults, List<CdrAllocation> cdrs) {
        record("displayMergeResult", mergeResults, cdrs);
    }

    @Override
    public void displayValidationReport(ValidationReport report, AupGroup aupGroup) {
        record("displayValidationReport", report, aupGroup);
    }

    @Override
    public void refreshWarningErrorList(AbstractAup aup) {
        record("refreshWarningErrorList", aup);
    }

    @Override
    public void addToRepetitives(UnitHeader amc, RepetitiveRsaAllocation rsa, AupGroup aupGroup) {
        record("addToRepetitives", amc, rsa, aupGroup);
    }

    @Override
    public File selectExportFile() {
        return prompt(null, null, "selectExportFile");
    }

    @Override
    public File selectImportFile() {
        return prompt(null, null, "selectImportFile");
    }

    @Override
    public void displayImportReport(ImportReport report) {
        record("displayImportReport", report);
    }

    @Override
    public void shutdown() {
        record("shutdown");
    }

    @Override
    public void displayRepetitives(RepetitiveContainer container, boolean modified) {
        record("displayRepetitives", container, modified);
    }

    @Override
    public void doRefreshAup() {
        record("doRefreshAup");
    }

    // AupCreationControllerStub

    @Override
    public int promptUser(String title, String message, List<String> options) {
        return prompt(-1, 0, "promptUser", title, message, options);
    }

    @Override
    public void editExistingAup(EditableAup aup) {
        record("editExistingAup", aup);
    }

    @Override
    public void aupCreated(EditableAup aup, boolean readOnly) {
        record("aupCreated", aup, readOnly);
    }

    // query screens

    @Override
    public void queryCompleted(AupQueryResult result, DateTime replyTime) {
        record("queryCompleted", result, replyTime);
    }

    @Override
    public void queryCompleted(AirspaceStatusMonitorResult result, DateTime replyTime) {
        record("queryCompleted", result, replyTime);
    }

    @Override
    public void updateKnownAmcList(Set<UnitHeader> amcs) {
        record("updateKnownAmcList", amcs);
    }

    @Override
    public void updateKnownFmpList(Set<UnitHeader> fmps) {
        record("updateKnownFmpList", fmps);
    }

    @Override
    public void plotted(MapMonitor monitor, long mapTime) {
        record("plotted", monitor, mapTime);
    }

    @Override
    public void unplotted() {
        record("unplotted");
    }

    @Override
    public void setManageableRoutes(ManageableRoutes routes, DateTime lastUpdate) {
        record("setManageableRoutes", routes, lastUpdate);
    }

    @Override
    public void compare(EditableAup aup1, EditableAup aup2, List<CdrAllocation> cdrs1, List<CdrAllocation> cdrs2) {
        record("compare", aup1, aup2, cdrs1, cdrs2);
    }

    @Override
    public void displayValidationReport(ValidationReport report) {
        record("displayValidationReport", report);
    }

    // UUP time screens

    @Override
    public void setCurrentNextUupTimes(List<DateTime> times) {
        record("setCurrentNextUupTimes", times);
    }

    @Override
    public void setVisibleUups(DateTime startTime, List<AupHeader> uups) {
        record("setVisibleUups", startTime, uups);
    }

    /** Closes at once: the listener hears SUCCESS. */
    @Override
    public void prepareShutdown(IProcedureStatusListener listener) {
        record("prepareShutdown", listener);
        listener.procedureCompleted(ProcedureStatus.SUCCESS);
    }
}
