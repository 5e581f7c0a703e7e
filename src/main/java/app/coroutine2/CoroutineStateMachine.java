/*
 * Continuation object that re-enters AdStateController.collectInto when resumed. Its public fields
 * hold flow, collector, iterator and state values that are kept between resumptions.
 */
package app.coroutine2;

import app.coroutine.InterceptingContinuation;

import kotlinx.coroutines.flow.Flow;
import flow.FlowScope;

import java.util.Iterator;

import kotlin.coroutines.Continuation;

import flowsource.FlowSource;

import kotlinx.coroutines.flow.FlowCollector;

public final class CoroutineStateMachine extends InterceptingContinuation {
  public Flow flow;
  public FlowCollector collector;
  public FlowScope owner;
  public FlowSource source;
  public Iterator iterator;
  public boolean finished;
  public boolean started;
  public Object result;
  public int label;

  @Override
  public final Object invokeSuspend(Object object) {
    this.result = object;
    // Sets the sign bit of label before calling collectInto with this object and null or false for
    // every other argument.
    this.label |= Integer.MIN_VALUE;
    return AdStateController.collectInto(null, null, null, null, false, false, this);
  }

  public CoroutineStateMachine(Continuation continuation) {
    super(continuation);
  }
}
