package stream;

/**
 * A Reactive Streams subscriber taking any value: lets one class receive onSubscribe, onNext,
 * onError and onComplete from untyped publishers and forward them to another subscriber.
 */
public interface Subscriber extends org.reactivestreams.Subscriber<Object> {
}
