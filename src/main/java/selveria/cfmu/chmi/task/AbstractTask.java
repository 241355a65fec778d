package selveria.cfmu.chmi.task;

import selveria.cfmu.chmi.controller.ControllerStub;
import selveria.cfmu.chmi.log.LoggerAccess;
import selveria.cfmu.chmi.model.MessageLevel;
import selveria.cfmu.chmi.model.ProcedureStatus;
import selveria.cfmu.chmi.model.PromptChoices;
import selveria.cfmu.chmi.model.PromptOptions;
import selveria.cfmu.chmi.model.UsageContext;

/**
 * A user procedure started by a screen: {@link #execute()} runs it and keeps how it ended.
 * The task talks to the user through the screen of its context.
 *
 * @param <S> the type of the screen responsible for the task
 */
public abstract class AbstractTask<S extends ControllerStub> {

    private final UsageContext context;
    private final String name;
    private ProcedureStatus status;
    private String statusMessage;

    /**
     * @param context the context: the screen that starts the task and the user
     * @param name    the name of the task, as shown to the user
     */
    protected AbstractTask(UsageContext context, String name) {
        this.context = context;
        this.name = name;
    }

    /**
     * Runs the task. It ends in success unless it set another status; a {@link ServiceException} ends it in error
     * and its message is shown to the user.
     */
    public void execute() {
        status = null;
        statusMessage = null;
        try {
            doExecute();
            if (status == null) {
                status = ProcedureStatus.SUCCESS;
            }
        } catch (ServiceException e) {
            fail(name + " failed", e.getMessage());
        } catch (Error e) {
            throw e;
        } catch (Throwable t) {
            LoggerAccess.getLogger().log(t);
            fail(name + " unexpectedly failed", String.valueOf(t.getMessage()));
        }
    }

    private void fail(String header, String message) {
        setStatusFinishedError(message);
        if (getResponsibleController() != null) {
            displayError(name, header, message);
        }
    }

    /**
     * The work of the task.
     *
     * @throws Throwable a {@link ServiceException} when the task cannot complete
     */
    protected abstract void doExecute() throws Throwable;

    /** @return whether the task accepts to be cancelled while running */
    protected boolean attemptCancel() {
        return true;
    }

    /** @return whether the application may drop the task from its history once it has ended */
    public boolean canBeForgotten() {
        return false;
    }

    /** @return how the task ended, null before it has ended */
    public ProcedureStatus getStatus() {
        return status;
    }

    /** @return the message given with the end status, may be null */
    public String getStatusMessage() {
        return statusMessage;
    }

    /** @return the name of the task */
    public String getName() {
        return name;
    }

    /** @return the context the task runs in */
    protected UsageContext getContext() {
        return context;
    }

    /** @return the context string sent with each service call */
    protected String getContextualString() {
        return context.toContextualString();
    }

    /** @return the screen responsible for the task */
    @SuppressWarnings("unchecked")
    protected S getResponsibleController() {
        return (S) context.getController();
    }

    protected void setStatusFinishedSuccess(String message) {
        setStatus(ProcedureStatus.SUCCESS, message);
    }

    protected void setStatusFinishedWarning(String message) {
        setStatus(ProcedureStatus.WARNING, message);
    }

    protected void setStatusFinishedError(String message) {
        setStatus(ProcedureStatus.ERROR, message);
    }

    protected void setStatusCancelled(String message) {
        setStatus(ProcedureStatus.CANCELLED, message);
    }

    private void setStatus(ProcedureStatus newStatus, String message) {
        this.status = newStatus;
        this.statusMessage = message;
    }

    /** Shows an error to the user through the screen. */
    protected void displayError(String title, String header, String message) {
        getResponsibleController().notifyMessage(MessageLevel.ERROR, title, header, message, PromptOptions.OK);
    }

    /** Shows a warning through the screen and returns the user's answer. */
    protected PromptChoices displayWarning(String title, String header, String message, PromptOptions options) {
        return getResponsibleController().notifyMessage(MessageLevel.WARNING, title, header, message, options);
    }

    /** Shows an information through the screen and returns the user's answer. */
    protected PromptChoices displayInfo(String title, String header, String message, PromptOptions options) {
        return getResponsibleController().notifyMessage(MessageLevel.INFO, title, header, message, options);
    }

    /** Shows a short status message through the screen. */
    protected void displayMessage(String message) {
        getResponsibleController().displayMessage(message);
    }
}
