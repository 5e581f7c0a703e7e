package binding

/** The lifetime within which the injector resolves and keeps a [Binding] (app, screen ...). */
interface Scope
